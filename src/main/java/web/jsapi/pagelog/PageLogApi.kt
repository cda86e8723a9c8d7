/*
 * Forwards page tracking events from web code to the app's event center. invoke needs a non-blank
 * page serial from the hosting activity's fragment and removes reserved keys from the request's
 * extra map. It then merges the remaining entries with op, sub_op and the page identifiers into
 * one map, which report posts onto the event thread. The JS callback reports success only after
 * that post; a blank page serial fails the call and nothing is reported.
 */
package web.jsapi.pagelog

import android.text.TextUtils
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiAddPageLogReq
import com.valdanor.tormero.protocol.response.JSApiAddPageLogResp
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads

/**
 * @Description 添加页面日志接口
 */
@JsApi("addPageLog")
class PageLogApi : BaseJsApi<JSApiAddPageLogReq>() {

    companion object {
        // 排除埋点的字段列表
        val EXCLUDED_KEYS = setOf(
            "app_version",
            "install_token",
            "internal_version",
            "log_id",
            "manufacture",
            "model",
            "network",
            "time",
            "user_id"
        )
    }

    override fun invoke(jsApiContext: JsEnvironment, arg: JSApiAddPageLogReq?, callback: JsApiCallback) {
        val req = arg as JSApiAddPageLogReq?
        val resp = JSApiAddPageLogResp()

        //获取pageSn
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        var pageSn = ""
        val activity = fragment.activity
        if (activity is BaseActivity) {
            pageSn = (activity as BaseActivity).fragment?.pageSn ?: ""
        }
        //如果为空，忽略埋点，回调失败
        if (pageSn.isBlank()) {
            callback.onCallback(resp, false)
            Logger.e("JSApiAddPageLog", "JSApiAddPageLog: pageSn is null")
            return
        }

        //上报h5日志
        val op = req?.getOp() ?: ""
        val subOp = req?.getSubOp() ?: ""
        val pageElsn = req?.getPageElsn()
        val extra = req?.getExtra()

        // 过滤掉被排除的字段
        extra?.let { originalExtra ->
            if (originalExtra.isNotEmpty()) {
                // Entries are removed through the iterator because removing them from a standard
                // map directly while iterating over it raises ConcurrentModificationException.
                val iterator = originalExtra.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (EXCLUDED_KEYS.contains(entry.key)) {
                        iterator.remove()
                    }
                }
            }
        }
        // Both branches build the same map, and only this one adds page_el_sn. In both, page_sn is
        // read again from the activity itself, which replaces the fragment value checked above.
        if (pageElsn != null) {
            pageSn = (activity as? BaseActivity)?.pageSn ?: ""
            val pageId = (activity as? BaseActivity)?.pageId ?: ""
            HashMap<String, String>(32).run {
                put("op", op)
                if (!TextUtils.isEmpty("page_id")) {
                    put("page_id", pageId)
                }
                if (!TextUtils.isEmpty("page_sn")) {
                    put("page_sn", pageSn)
                }
                put("sub_op", subOp)
                put("page_el_sn", pageElsn.toInt().toString())

                // putAll runs after the fixed keys are set, so an extra entry named op, sub_op,
                // page_id, page_sn or page_el_sn replaces the value put above.
                extra?.let { putAll(it) }

                report(this)
            }
        } else {
            pageSn = (activity as? BaseActivity)?.pageSn ?: ""
            val pageId = (activity as? BaseActivity)?.pageId ?: ""
            HashMap<String, String>(32).run {
                put("op", op)
                if (!TextUtils.isEmpty("page_id")) {
                    put("page_id", pageId)
                }
                if (!TextUtils.isEmpty("page_sn")) {
                    put("page_sn", pageSn)
                }
                put("sub_op", subOp)
                extra?.let { putAll(it) }

                report(this)
            }
        }
        callback.onCallback(resp, true)
    }

    // 构造埋点事件并投递上报
    private fun report(params: Map<String, String>) {
        // The event goes to the event thread's handler instead of being dispatched here, so invoke
        // returns without waiting for delivery.
        val event = EventData(params, false, true, null)
        EventThreads.eventThread.handler.post(EventDispatchTask(EventCenter.SingletonHolder.INSTANCE, null, event))
    }
}

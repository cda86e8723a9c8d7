/*
 * Handles the page's setPageContext call, which needs a non-blank pageSn or else fails and logs an
 * error. With a valid pageSn, if the activity's current fragment is a WebFragment, that fragment
 * gets the pageSn and a pageId from PageUtil.createPageId. When isLogPv is true, a pv event is
 * built and queued on the event thread for EventCenter. The callback then reports success.
 */
package jsapi.pagecontext

import android.text.TextUtils
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.page.PageUtil
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiSetPageContextReq
import com.valdanor.tormero.protocol.response.JSApiSetPageContextResp
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.WebFragment
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads

@JsApi("setPageContext")
class SetPageContextApi : BaseJsApi<JSApiSetPageContextReq>() {
    override fun invoke(jsApiContext: JsEnvironment, input: JSApiSetPageContextReq?, callback: JsApiCallback) {
        val input: JSApiSetPageContextReq? = input as JSApiSetPageContextReq?
        val resp = JSApiSetPageContextResp()
        // The cast throws if the runtime environment is not a BasePageFragment; the activity is
        // used only when it is a BaseActivity, and steps that need it are skipped otherwise.
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val activity = fragment.activity
        val baseActivity = if (activity is BaseActivity) activity else null
        val pageSn = input?.pageSn
        val logPv = input?.isLogPv
        val extra = input?.extra
        if (pageSn != null && !pageSn.isBlank()) {
            if (baseActivity != null) {
                // The WebFragment updated is whichever fragment the activity reports, which need
                // not be the calling fragment; other fragment types keep their old values.
                val baseFragment: BaseFragment? = baseActivity.fragment
                if (baseFragment != null) {
                    if (baseFragment is WebFragment) {
                        baseFragment.pageSn = pageSn
                        val pageId = PageUtil.createPageId(pageSn)
                        baseFragment.pageId = pageId
                    }
                }
            }
            // A null or false isLogPv skips logging; only true sends a pv event.
            if (logPv != null) {
                if (logPv) {
                    // These shadow the request's pageSn, so the event carries the activity's
                    // pageSn and pageId, or empty strings when there is no BaseActivity.
                    var pageSn: String? = ""
                    var pageId: String? = ""
                    if (baseActivity != null) {
                        pageSn = baseActivity.pageSn
                        pageId = baseActivity.pageId
                    }
                    val data = HashMap<String, String?>(32)
                    data["op"] = "pv"
                    if (!TextUtils.isEmpty("page_id")) {
                        data["page_id"] = pageId
                    }
                    if (!TextUtils.isEmpty("page_sn")) {
                        data["page_sn"] = pageSn
                    }
                    // Extra entries go in last and overwrite fixed keys: extra {op: click, from:
                    // x} yields op=click, page_id, page_sn and from=x.
                    if (extra != null) {
                        data.putAll(extra)
                    }
                    val eventData: EventData = EventData(data, false, true, null)
                    if (!TextUtils.isEmpty(null)) {
                        EventThreads.eventThread.handler
                            .post(EventDispatchTask(EventCenter.SingletonHolder.INSTANCE, null, eventData))
                    } else {
                        // The handler queues the dispatch, so the callback below can run before
                        // the event reaches EventCenter.
                        EventThreads.eventThread.handler.post(
                            EventDispatchTask(
                                EventCenter.SingletonHolder.INSTANCE,
                                null,
                                eventData
                            )
                        )
                    }
                }
            }
            callback.onCallback(resp, true)
        } else {
            callback.onCallback(resp, false)
            Logger.e("JSApiSetPageContext", "JSApiSetPageContext: pageSn is null")
        }
    }
}

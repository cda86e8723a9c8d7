/*
 * Lets web code turn pull-down refresh on or off for its hosting page. invoke looks up the
 * SmartRefreshLayout with id srlRefreshContainer in the fragment's view and answers the JS
 * callback at once. It then posts SetRefreshEnabledTask to the main thread to apply the change.
 */
package web.jsapi.pulldown

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.thread.ThreadUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiSetPullDownRefreshReq
import com.valdanor.tormero.protocol.response.JSApiSetPullDownRefreshResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.R

/**
 * @Description 设置下拉刷新接口
 */
@JsApi("setPullDownRefresh")
class SetPullDownRefreshApi : BaseJsApi<JSApiSetPullDownRefreshReq>() {

    override fun invoke(jsApiContext: JsEnvironment, arg: JSApiSetPullDownRefreshReq?, callback: JsApiCallback) {
        val req = arg as JSApiSetPullDownRefreshReq?
        val resp = JSApiSetPullDownRefreshResp()

        // A missing request or a missing enabled value turns refreshing off.
        val enabled = req?.enabled ?: false
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val root = fragment.view
        if (root == null) {
            Logger.i("JSApiSetPullDownRefresh", "rootView is null")
            callback.onCallback(resp, false)
            return
        }
        val refreshLayout = root.findViewById<SmartRefreshLayout>(R.id.srlRefreshContainer)
        if (refreshLayout == null) {
            Logger.i("JSApiSetPullDownRefresh", "smartRefreshLayout not found")
            callback.onCallback(resp, false)
            return
        } else {
            // Success is reported before the layout changes; the change runs later on the main
            // thread, because Android views may only be touched there.
            callback.onCallback(resp, true)
        }
        ThreadUtils.postToMain(SetRefreshEnabledTask(refreshLayout, enabled))
    }
}

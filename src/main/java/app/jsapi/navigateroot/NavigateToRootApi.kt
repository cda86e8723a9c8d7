/*
 * Returns to the main frame tab page and then selects a tab there. It needs both a fragment and a
 * request; without either it replies false. Navigation goes through Router.build with the main
 * frame tab route name, and the callback then reports true. Only after that reply is a
 * ChangeMainFrameTabEvent carrying the request's type posted on EventBus.
 */
package app.jsapi.navigateroot

import app.event.ChangeMainFrameTabEvent
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiNavigateToRootReq
import com.valdanor.tormero.protocol.response.JSApiNavigateToRootResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.router.Router
import org.greenrobot.eventbus.EventBus

/**
 * 前端调用返回首页Tab
 */
@JsApi("navigateToRoot")
class NavigateToRootApi : BaseJsApi<JSApiNavigateToRootReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiNavigateToRootReq?, callback: JsApiCallback) {
        req as JSApiNavigateToRootReq?
        val resp = JSApiNavigateToRootResp()
        val fragment = env.fragment as BasePageFragment?
        if (fragment == null || req == null) {
            Logger.i("JSApiNavigateToRoot", "fragment or req is null")
            callback.onCallback(resp, false)
            return
        }

        val targetUrl = RouterConfig.FragmentType.MAIN_FRAME_TAB.tabName

        // This call uses Router directly with a fixed route name rather than the RealRouter cast
        // that the other navigation calls use.
        Router.build(targetUrl).go(fragment)
        // JS receives success before the tab-change event is posted. Which tab ends up selected
        // depends on req.type as read by the event's subscribers.
        callback.onCallback(resp, true)

        //改变tab选取
        EventBus.getDefault().post(
                ChangeMainFrameTabEvent(req.type)
        )
    }
}

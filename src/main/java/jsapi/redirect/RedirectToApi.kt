package jsapi.redirect

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiRedirectToReq
import com.valdanor.tormero.protocol.response.JSApiRedirectToResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import app.route.target.RealRouter

@JsApi("redirectTo")
class RedirectToApi : BaseJsApi<JSApiRedirectToReq>() {
    override fun invoke(jsApiContext: JsEnvironment, input: JSApiRedirectToReq?, callback: JsApiCallback) {
        val input: JSApiRedirectToReq? = input as JSApiRedirectToReq?
        val resp = JSApiRedirectToResp()
        // Captured before navigating so the activity can still be finished afterwards.
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val targetUrl = input?.url
        val activity = fragment.activity
        // A blank or missing URL skips navigation and returns after reporting failure.
        if (targetUrl != null && !targetUrl.isBlank()) {
            val router = (PlaybackStateCompatApi21.buildRouter(targetUrl) as RealRouter)
                .buildRouter(fragment)
            router?.go(fragment)
        } else {
            Logger.i(
                "JSApiRedirectTo",
                "targetUrl = " + (if (targetUrl == null) "" else targetUrl) + ", fragment = " + fragment
            )
            // On this branch the callback fires once with false and the method returns.
            callback.onCallback(resp, false)
            return
        }
        // The hosting activity is finished after navigation, so redirect replaces the current page.
        if (activity != null) {
            activity.finish()
            callback.onCallback(resp, true)
        } else {
            Logger.i("JSApiRedirectTo", "activity is null")
            callback.onCallback(resp, false)
        }
    }
}

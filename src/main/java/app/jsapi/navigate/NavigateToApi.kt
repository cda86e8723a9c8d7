/*
 * Navigates from the current page to a URL supplied by JS. The URL is resolved through
 * PlaybackStateCompatApi21.buildRouter and cast to RealRouter. That router builds a navigation
 * bound to the fragment and performs it from that fragment.
 */
package app.jsapi.navigate

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.route.target.RealRouter
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiNavigateToReq
import com.valdanor.tormero.protocol.response.JSApiNavigateToResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

/**
 * jsapi: navigateTo
 */
@JsApi("navigateTo")
class NavigateToApi : BaseJsApi<JSApiNavigateToReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiNavigateToReq?, callback: JsApiCallback) {
        req as JSApiNavigateToReq?
        val resp = JSApiNavigateToResp()
        val targetUrl = req?.url
        // The nullable cast lets a missing fragment reach the check below instead of throwing; a
        // fragment of another type still fails the cast.
        val fragment = env.fragment as BasePageFragment?
        if (targetUrl == null || targetUrl.isBlank()
                || fragment == null) {
            // Either missing value is logged as an empty string, so both show in one line.
            Logger.i("JSApiNavigateTo", "targetUrl = ${targetUrl
                    ?: ""}, fragment = ${fragment ?: ""}")
            callback.onCallback(resp, false)
            return
        }

        (PlaybackStateCompatApi21.buildRouter(targetUrl) as RealRouter)
                .buildRouter(fragment)
                ?.go(fragment)
        // True means navigation was requested: if buildRouter(fragment) returns null, nothing
        // opens but the reply is still true.
        callback.onCallback(resp, true)
    }

}

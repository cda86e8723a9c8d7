/*
 * Turns a JavaScript launchApplication call into an Android ACTION_VIEW intent for the URL in the
 * request. The handler checks the page fragment's context first, then the URL, and then tries to
 * start an activity. Each failure sends the empty response with false through the callback. Only
 * an activity that starts reports true.
 */
package app.jsapi.launch

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiLaunchApplicationReq
import com.valdanor.tormero.protocol.response.JSApiLaunchApplicationResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

/**
 * jsapi : launchApplication
 */
@JsApi("launchApplication")
class LaunchApplicationApi : BaseJsApi<JSApiLaunchApplicationReq>() {
    override fun invoke(env: JsEnvironment, req: JSApiLaunchApplicationReq?, callback: JsApiCallback) {
        req as JSApiLaunchApplicationReq?
        val resp = JSApiLaunchApplicationResp()
        // The environment's fragment is cast to BasePageFragment. A fragment with no context, such
        // as a detached one, ends the call with failure.
        val context = (env.fragment as BasePageFragment).context
        if (context == null) {
            Logger.i("JSApiLaunchApplication", "context is null")
            callback.onCallback(resp, false)
            return
        }
        val url = req?.url
        // isBlank rejects both empty and whitespace-only text such as "  ", so only non-blank text
        // reaches Uri.parse.
        if (url == null || url.isBlank()) {
            Logger.i("JSApiLaunchApplication", "url is null")
            callback.onCallback(resp, false)
            return
        }
        val uri = Uri.parse(url)
        val jumpAppIntent = Intent(Intent.ACTION_VIEW, uri)
        // When no installed activity can handle the URI, ActivityNotFoundException is thrown; it
        // becomes a false callback, and other exceptions are not caught here.
        try {
            ContextCompat.startActivity(context, jumpAppIntent, null)
        } catch (e: ActivityNotFoundException) {
            Logger.i("JSApiLaunchApplication", "no activity to handle url")
            callback.onCallback(resp, false)
            return
        }
        callback.onCallback(resp, true)
    }

}

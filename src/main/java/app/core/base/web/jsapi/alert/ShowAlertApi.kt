package app.core.base.web.jsapi.alert

import app.common.BooleanCallbacks
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.PapmUtils
import app.thread.ThreadUtils
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiShowAlertReq
import com.valdanor.tormero.protocol.response.base.JSApiEmptyResp

/**
 * jsapi: the captcha page ends its alert. When it asks to hide it (show false), the dialog that
 * hosts the page is closed and the verification result goes to the requests that wait on
 * BooleanCallbacks (CaptchaInterceptor repeats its request on true).
 */
@JsApi("showAlert")
class ShowAlertApi : BaseJsApi<JSApiShowAlertReq>() {
    override fun invoke(jsApiContext: JsEnvironment, req: JSApiShowAlertReq?, callback: JsApiCallback) {
        // A missing request is answered as failed; nothing is closed and no result is dispatched.
        if (req == null) {
            callback.onCallback(JSApiEmptyResp(), false)
            return
        }
        // show true changes nothing here. Only hiding closes the dialog and sends the result.
        if (!req.show) {
            val fragment = jsApiContext.fragment
            // Closing touches views, so it runs on the main thread. The result is dispatched after
            // the close, on that same thread.
            ThreadUtils.postToMain {
                PapmUtils.closeSinglePromotionDialog(fragment.tag.orEmpty(), fragment.activity)
                BooleanCallbacks.dispatch(req.isVerifyTokenResult)
            }
        }
        // The page is answered at once, before the posted close has run.
        callback.onCallback(JSApiEmptyResp(), true)
    }
}

package jsapi.push

import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.response.JSApiPushNotificationResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import androidx.fragment.app.Fragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.PapmUtils

@JsApi("getPushNotification")
class JsApiGetPushNotification : BaseJsApi<Any>() {
    override fun invoke(
        jsApiContext: JsEnvironment,
        request: Any?,
        callback: JsApiCallback
    ) {
        val context = (jsApiContext.fragment as BasePageFragment).activity
        if (context != null) {
            val jsResp = JSApiPushNotificationResp()
            jsResp.result = PapmUtils.isNotificationEnabled(context)
            callback.onCallback(jsResp, true)
        } else {
            callback.onCallback(JSApiPushNotificationResp(), false)
        }
    }

}

/*
 * Handles the setPushNotification JS call by running SetPushNotificationRunnable, which receives
 * the JS callback, on the UI thread of the page's activity.
 */
package web.jsapi.pushnotify

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.PapmUtils
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.base.JSApiEmptyReq
import com.valdanor.tormero.protocol.response.JSApiPushNotificationResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.jsapi.setPushNotification.SetPushNotificationRunnable

/**
 * @Description 推送通知接口
 */
@JsApi("setPushNotification")
class PushNotificationApi : BaseJsApi<JSApiEmptyReq>() {

    override fun invoke(jsApiContext: JsEnvironment, arg: JSApiEmptyReq?, callback: JsApiCallback) {
        val req = arg as JSApiEmptyReq?

        // 获取页面活动的Activity
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val activity = fragment.activity

        // Without an activity the call fails at once, though the response still carries the
        // notification status from PapmUtils.
        if (activity != null) {
            // 在UI线程中处理
            activity.runOnUiThread(SetPushNotificationRunnable(activity, callback))
        } else {
            val resp = JSApiPushNotificationResp()
            resp.result = PapmUtils.getNotificationStatus(activity)
            callback.onCallback(resp, false)
        }
    }
}

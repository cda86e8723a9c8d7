/*
 * Handles a JS logout call by posting LogoutRunnable to the main thread and replying true at once
 * with an empty logout response.
 */
package app.jsapi.logout

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.thread.ThreadUtils
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiLoginReq
import com.valdanor.tormero.protocol.response.JSApiLogoutResp

/**
 * jsapi：退出登录
 */
@JsApi("logout")
class LogoutApi : BaseJsApi<JSApiLoginReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiLoginReq?, callback: JsApiCallback) {
        req as JSApiLoginReq?
        val resp = JSApiLogoutResp()
        Logger.i("JSApiLogout", "JSApiLogout")
        // The token change runs later on the main thread, so JS receives true before the logout
        // has taken effect.
        ThreadUtils.postToMain(LogoutRunnable)
        callback.onCallback(resp, true)
    }

}

/*
 * Opens the login page when JS calls login. Without a context from the environment it replies
 * false. Otherwise it resolves the login route name through PlaybackStateCompatApi21.buildRouter
 * and casts the result to RealRouter. It then builds a navigation for the context, goes to it, and
 * replies true.
 */
package app.jsapi.login

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.route.target.RealRouter
import com.valdanor.core.log.Logger
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiLoginReq
import com.valdanor.tormero.protocol.response.JSApiLoginResp

/**
 * 调起登录
 */
@JsApi("login")
class LoginApi : BaseJsApi<JSApiLoginReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiLoginReq?, callback: JsApiCallback) {
        req as JSApiLoginReq?
        val context = env.context
        val resp = JSApiLoginResp()
        if (context == null) {
            Logger.i("JSApiLogin", "invoke context is null")
            callback.onCallback(resp, false)
            return
        }

        (PlaybackStateCompatApi21.buildRouter(RouterConfig.FragmentType.LOGIN.tabName) as RealRouter)
                .buildRouter(context)
                ?.go(context)
        // True means navigation was requested: if buildRouter(context) returns null, the safe call
        // skips go but the result stays true.
        callback.onCallback(resp, true)
    }

}

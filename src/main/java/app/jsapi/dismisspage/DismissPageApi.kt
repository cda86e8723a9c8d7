/*
 * Handles the "dismissPage" bridge call by taking the calling page off screen. A WebFragment is
 * either removed from its activity's fragment manager or has its activity finished, depending on
 * its pageStyle. Any other fragment is treated as a BasePageFragment whose activity is finished,
 * and the callback reports whether there was an activity to finish.
 */
package app.jsapi.dismisspage

import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiDismissPageReq
import com.valdanor.tormero.protocol.response.JSApiDismissPageResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.WebFragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment

@JsApi("dismissPage")
class DismissPageApi : BaseJsApi<JSApiDismissPageReq>() {
    override fun invoke(jsApiContext: JsEnvironment, req: JSApiDismissPageReq?, callback: JsApiCallback) {
        val resp = JSApiDismissPageResp()
        when (val fragment = jsApiContext.fragment) {
            is WebFragment -> {
                //根据webview的pageStyle
                //pageStyle==1,移除当前fragment(remove)
                //其他,结束当前Activity(fragment.activity.finish)
                if (fragment.pageStyle == 1) {
                    // commitAllowingStateLoss lets the removal go through after the activity has
                    // saved its state, where a plain commit would throw. Every step is null-safe,
                    // so a detached fragment makes this line do nothing.
                    fragment.activity?.supportFragmentManager?.beginTransaction()?.remove(fragment)?.commitAllowingStateLoss()
                } else {
                    fragment.activity?.finish()
                }
            }
            else -> {
                // A null activity means the fragment is not attached, so nothing is finished and
                // false is reported.
                val activity = (fragment as BasePageFragment).activity
                if (activity != null) {
                    activity.finish()
                    callback.onCallback(
                        resp, true
                    )
                } else {
                    callback.onCallback(
                        resp, false
                    )
                }
            }
        }
    }
}

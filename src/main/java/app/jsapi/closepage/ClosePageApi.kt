/*
 * Handles the "closePage" bridge call by closing whatever hosts the calling page and reporting the
 * result through the callback. A WebFragment is closed through PapmUtils using its tag, while any
 * other fragment has its hosting activity finished. Each path calls back exactly once with a new
 * JSApiClosePageResp.
 */
package app.jsapi.closepage

import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiClosePageReq
import com.valdanor.tormero.protocol.response.JSApiClosePageResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.WebFragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.PapmUtils

@JsApi("closePage")
class ClosePageApi : BaseJsApi<JSApiClosePageReq>() {
    override fun invoke(jsApiContext: JsEnvironment, req: JSApiClosePageReq?, callback: JsApiCallback) {
        val resp = JSApiClosePageResp()
        // A WebFragment with one of the two dialog tags is closed by tag; any other
        // WebFragment tag gets a failed callback.
        when (val fragment = jsApiContext.fragment) {
            is WebFragment -> {
                // only the dialog-hosted web pages are closed by tag
                when (fragment.tag) {
                    "SINGLE_PROMOTION_DIALOG_TAG", "CAPTCHA_DIALOG_TAG" -> {
                        // The boolean that PapmUtils returns becomes the success flag, and the tag
                        // cannot be null here because it just matched a string literal.
                        callback.onCallback(
                            resp, PapmUtils.closeSinglePromotionDialog(fragment.tag!!, fragment.activity)
                        )
                    }
                    else -> callback.onCallback(resp, false)
                }
            }
            else -> {
                // Every non-web fragment is treated as a BasePageFragment, and its activity is
                // null when the fragment is not attached.
                val activity = (fragment as BasePageFragment).activity
                if (activity != null) {
                    // Finishing the activity closes every page it hosts, not only this fragment.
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

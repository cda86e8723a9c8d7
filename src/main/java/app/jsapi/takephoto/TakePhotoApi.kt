package app.jsapi.takephoto

import android.text.TextUtils

import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiTakePhotoReq
import com.valdanor.tormero.protocol.response.JSApiTakePhotoResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.thread.ThreadUtils2 as ThreadUtils

@JsApi("takePhoto")
class TakePhotoApi : BaseJsApi<JSApiTakePhotoReq>() {
    /**
     * Default limit is 1,000,000; a request value replaces it and is capped at 10 MiB
     * (10,485,760).
     */
    var maxSize = 1000000
    var sizeType = "compressed"

    /**
     * Reset on every invoke; the permission task and result handler read this shared instance, so
     * overlapping calls share one response.
     */
    lateinit var response: JSApiTakePhotoResp

    override fun invoke(jsApiContext: JsEnvironment, req: JSApiTakePhotoReq, callback: JsApiCallback) {
        response = JSApiTakePhotoResp()

        val context = jsApiContext.context
        if (context == null) {
            Logger.i("JSApiTakePhoto", "context is null")
            callback.onCallback(response, false)
            return
        }

        // toInt() truncates the requested value, and a negative value passes the upper-limit
        // check.
        if (req.maxSize != null) maxSize = req.maxSize!!.toInt()
        if (maxSize > 1024 * 1024 * 10) {
            Logger.i("JSApiTakePhoto", StringBuilder("maxSize is too large, it is value is ").append(maxSize).toString())
            callback.onCallback(response, false)
            return
        }

        // Any sizeType other than exactly "original" keeps the current value, which defaults to
        // "compressed".
        if (TextUtils.equals("original", req.sizeType)) {
            sizeType = "original"
        }

        val fragment = jsApiContext.fragment as BasePageFragment
        // Permission requests and starting an activity need the UI thread, so the work is posted
        // to main.
        ThreadUtils.postToMain(TakePhotoPermissionTask(this, fragment, callback, req, jsApiContext, context))
    }

    companion object {
        /**
         * The response of the api's current call, which the result handler fills and sends.
         */
        fun getResponse(api: TakePhotoApi): JSApiTakePhotoResp = api.response
    }
}

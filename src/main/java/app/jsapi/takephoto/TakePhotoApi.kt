/*
 * Handles the "takePhoto" bridge call by checking the request and environment, storing the
 * accepted limits on the api instance, and then handing the camera flow to a
 * TakePhotoPermissionTask posted to the main thread. Any failed check answers false at once. The
 * response field is reset on each invoke, and the permission task reads it later through the api
 * instance, so invoke has to run before anything touches it.
 */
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
import app.thread.ThreadUtils

@JsApi("takePhoto")
class TakePhotoApi : BaseJsApi<JSApiTakePhotoReq>() {
    /**
     * Holds the limit from the last accepted request, because each accepted call overwrites it.
     */
    var maxSize = 1000000
    var sizeType = "compressed"

    lateinit var response: JSApiTakePhotoResp

    override fun invoke(jsApiContext: JsEnvironment, req: JSApiTakePhotoReq, callback: JsApiCallback) {
        response = JSApiTakePhotoResp()

        val context = jsApiContext.context
        if (context == null) {
            Logger.i("JSApiTakePhoto", "context is null")
            callback.onCallback(response, false)
            return
        }

        // The requested value is range-checked before conversion, and the default applies when
        // it is omitted.
        val requestedMaxSize = req.maxSize ?: 1000000L
        // The ceiling is 1024 * 1024 * 10 = 10485760, which fits in an Int, so the toInt below
        // cannot overflow. For example, 20000000 fails here while 0 passes.
        if (requestedMaxSize < 0 || requestedMaxSize > 1024 * 1024 * 10) {
            Logger.i("JSApiTakePhoto", StringBuilder("maxSize is out of range, it is value is ").append(requestedMaxSize).toString())
            callback.onCallback(response, false)
            return
        }
        maxSize = requestedMaxSize.toInt()

        // Any sizeType other than exactly "original" selects "compressed".
        if (TextUtils.equals("original", req.sizeType)) {
            sizeType = "original"
        } else {
            sizeType = "compressed"
        }

        // The cast yields null both for a missing fragment and for one of another type, so both
        // cases end in a false callback.
        val fragment = jsApiContext.fragment as? BasePageFragment
        if (fragment == null) {
            Logger.i("JSApiTakePhoto", "fragment is null")
            callback.onCallback(response, false)
            return
        }
        // invoke returns without calling back on this path, which leaves the answer to the task
        // and the handlers it sets up.
        ThreadUtils.postToMain(TakePhotoPermissionTask(this, fragment, callback, req, jsApiContext, context))
    }

    companion object {
        /**
         * The response of the api's current call, which the result handler fills and sends.
         */
        fun getResponse(api: TakePhotoApi): JSApiTakePhotoResp = api.response
    }
}

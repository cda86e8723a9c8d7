/*
 * Checks a JS request to record video and fails early with errorType 1 when the environment has no
 * context or the duration limit is over 86400 seconds. Otherwise it posts a VideoPermissionTask to
 * the main thread. That task and its result handler later read this object's response and
 * maxDurationSeconds.
 */
package web.jsapi.video

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.thread.ThreadUtils
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiVideoRecordingReq
import com.valdanor.tormero.protocol.response.JSApiVideoRecordingResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

@JsApi("videoRecording")
class JsApiVideoRecording() : BaseJsApi<JSApiVideoRecordingReq>() {
    /**
     * A new response is created on every invoke, and the later permission and upload steps fill in
     * this same object. Reading it before invoke throws UninitializedPropertyAccessException.
     */
    lateinit var response: JSApiVideoRecordingResp
    var maxDurationSeconds = 24 * 60 * 60

    override fun invoke(jsApiContext: JsEnvironment, param: JSApiVideoRecordingReq?, callback: JsApiCallback) {
        val req = param as JSApiVideoRecordingReq
        response = JSApiVideoRecordingResp()
        val context = jsApiContext.context
        if (context == null) {
            Logger.i("JSApiVideoRecording", "context is null")
            response.errorType = 1
            response.errMessage = "context is invalid"
            callback.onCallback(response, false)
            return
        }
        // Only a positive time replaces the limit, so 0 or less keeps the field's current value.
        // For example, time 90000 is stored here and then rejected below because 90000 > 86400.
        if (req.time > 0) {
            maxDurationSeconds = req.time.toInt()
        }
        // recording duration is capped at one day
        if (maxDurationSeconds > 24 * 60 * 60) {
            Logger.i("JSApiVideoRecording", "maxSize is too large, it is value is $maxDurationSeconds")
            response.errorType = 1
            response.errMessage = "time=$maxDurationSeconds 超过最大限制 86400"
            callback.onCallback(response, false)
            return
        }

        val fragment = jsApiContext.fragment as BasePageFragment
        ThreadUtils.postToMain(VideoPermissionTask(this, fragment, callback, req, jsApiContext, context))
    }
}

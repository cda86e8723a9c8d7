/*
 * Handles the result of a video-capture activity and reports it back through a JsApiCallback. On
 * success it shows a loading dialog, uploads the recorded file in a coroutine, and then writes
 * either the download URL or an upload error into the response held by responseHolder. A cancel or
 * any other result code fills in that same response with an error type and message, without
 * uploading.
 */
package com.valdanor.tormero.web.jsapi.videoRecording

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent

import app.common.base.bridge.callback.JsApiCallback
import app.common.base.ui.loading.LoadingViewHolder
import app.common.base.ui.loading.LoadingViewProvider
import app.common.base.ui.result.ActivityResultCallback
import app.common.base.util.concurrent.thread.ThreadUtils
import app.common.base.web.jsapi.recording.VideoRecordingJsApi

import com.valdanor.tormero.base.upload.video.VideoUploadManager
import com.valdanor.tormero.protocol.request.JSApiVideoRecordingReq
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.ui_controller.loading.ImplType
import com.valdanor.tormero.ui_controller.loading.LoadingType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TakeVideoCallback(
    private val responseHolder: VideoRecordingJsApi,
    private val hostFragment: BasePageFragment,
    private val videoRecordingReq: JSApiVideoRecordingReq,
    private val videoPath: String,
    private val callback: JsApiCallback,
) : ActivityResultCallback {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            //录制成功
            RESULT_OK -> {
                //上传期间显示loading
                val helder = LoadingViewHolder()
                val loadingViewProvider = LoadingViewProvider.Builder().also {
                    it.activity = hostFragment.activity
                    it.loadingType = LoadingType.BLACK
                    it.implType = ImplType.DIALOG_FRAGMENT
                }.build()
                // The loading view is dismissed only in invokeOnCompletion, so it closes whether
                // the upload finishes normally or throws.
                helder.show(loadingViewProvider)

                // GlobalScope is not tied to the fragment, so the upload and the callback continue
                // even after the host fragment goes away.
                GlobalScope.launch {

                    //需要上传视频
                    val videoUploadManager = VideoUploadManager().apply {
                        this.cdnSign = videoRecordingReq.isCdnSign()
                        this.filePath = videoPath
                    }
                    val bucketTag: String = videoRecordingReq.bucketTag
                    // The upload runs on IO, and the coroutine then resumes on the default
                    // dispatcher, so callback.onResult is called off the main thread.
                    val result = withContext(Dispatchers.IO) {
                        videoUploadManager.uploadVideoInner(bucketTag)
                    }
                    // Any status with a nonzero ordinal counts as a failure and is reported as
                    // error type 4, with the HTTP code and message, and a false flag.
                    if (result.status.ordinal != 0) {

                        responseHolder.response.setErrorType(4)
                        responseHolder.response.setErrMessage("" +
                                "httpCode=${result.httpCode} " +
                                "httpMessage=${result.httpMessage}")
                        callback.onResult(responseHolder.response, false)
                    } else {
                        //上传成功
                        responseHolder.response.setDownloadUrl(result.data as String)
                        callback.onResult(responseHolder.response, true)
                    }

                }.invokeOnCompletion {
                    // The completion handler may run on any thread, so the dismissal is posted to
                    // the UI thread.
                    ThreadUtils.runOnUiThread(Runnable {
                        helder.dismiss()
                    })
                }
            }
            //拍摄取消
            RESULT_CANCELED -> {
                responseHolder.response.setErrorType(3)
                responseHolder.response.setErrMessage("用户取消拍摄")
                // A cancel is reported as error type 3 but with a true flag, unlike an upload
                // failure.
                callback.onResult(responseHolder.response, true)
            }
            ////如果resultCode无法预期的处理，可能相机未知异常
            else -> {
                // Any result code other than OK or cancelled maps to error type 1.
                responseHolder.response.setErrorType(1)
                responseHolder.response.setErrMessage("未知相机错误")
                callback.onResult(responseHolder.response, true)

            }
        }


    }

}

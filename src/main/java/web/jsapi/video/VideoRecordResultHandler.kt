/*
 * Reacts to the result of the capture activity. On RESULT_OK it shows a loading dialog and uploads
 * the recorded file as resumable video/mp4, using the bucket and signing flags from the JS
 * request. It then reports either the URL and vid or errorType 4 through the shared response.
 * Cancellation reports errorType 3, and any other result code reports errorType 1. Both of those
 * send a true success flag.
 */
package web.jsapi.video

import android.app.Activity
import android.content.Intent
import app.activity.result.ActivityResultListener
import app.jsapi.bridge.JsApiCallback
import app.loading.LoadingConfig
import app.loading.LoadingViewHolder
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import app.upload.file.FileSignatureRequest
import app.upload.file.FileUploadCallback
import app.upload.file.FileUploadListener
import app.upload.file.FileUploadResp
import com.valdanor.tormero.protocol.request.JSApiVideoRecordingReq
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.ui_controller.loading.ImplType
import com.valdanor.tormero.ui_controller.loading.LoadingType
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq

class VideoRecordResultHandler(val videoApi: JsApiVideoRecording, val fragment: BasePageFragment, val request: JSApiVideoRecordingReq,
                               val filePath: String, val callback: JsApiCallback) : ActivityResultListener {
        /**
         * requestCode is not checked, so every result delivered to this listener is handled by
         * resultCode alone.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The loading dialog is attached to the fragment's activity. deliverResult
                    // hides it on both success and failure.
                    val loadingViewHolder = LoadingViewHolder()
                    val config = LoadingConfig.Builder().apply { context = fragment.activity
                            type = LoadingType.BLACK; implType = ImplType.DIALOG_FRAGMENT }.build()
                    loadingViewHolder.showFromConfig(config)
                    // These flags are read from the JS request once, before the asynchronous
                    // upload begins, and copied into the upload builder below.
                    val bucketTag = request.bucketTag
                    val cdnSign = request.isCdnSign
                    val signPrivate = request.isSignPrivate
                    val uploadAsVideo = request.isUploadVideoAsVideo
                    val fileUploadCallback = object : FileUploadCallback {
                        override fun deliverResult(result: Resource<FileUploadResp>) {
                            loadingViewHolder.hideLoading()
                            // Any status other than SUCCESS counts as a failure. The message is
                            // built from result.code and result.data, and the callback receives
                            // false.
                            if (result.status != Status.SUCCESS ) {
                                videoApi.response.errorType = 4
                                videoApi.response.errMessage = "httpCode=" + result.code +
                                        " httpMessage=" + result.data
                                callback.onCallback(videoApi.response, false)
                            } else {
                                // The safe calls pass null for both url and vid when result.data
                                // is null, yet the callback still reports success.
                                videoApi.response.setDownloadUrl(result.data?.url)
                                videoApi.response.setVid(result.data?.vid)
                                callback.onCallback(videoApi.response, true)
                            }
                        }
                    }
                    val builder = SyncUploadReq.Builder()
                    builder.cdnSign = cdnSign
                    builder.bucketName = bucketTag
                    builder.signPrivate = signPrivate
                    builder.mediaType = "video/mp4"
                    // The upload is marked resumable and given an empty FileSignatureRequest. Its
                    // result returns through FileUploadListener wrapping the callback above.
                    builder.isResumable = true
                    builder.callback = FileUploadListener(fileUploadCallback)
                    builder.filePath = filePath
                    builder.signatureRequest = FileSignatureRequest()

                    // isUploadVideoAsVideo picks asyncVideoUpload over asyncUpload. Both calls
                    // receive a request built from the same builder.
                    if (uploadAsVideo) {
                        GalerieService.getInstance().asyncVideoUpload(SyncUploadReq(builder, null))
                    } else {
                        GalerieService.getInstance().asyncUpload(SyncUploadReq(builder, null))
                    }
                }
                // A cancelled capture reports errorType 3 but passes true as the success flag.
                Activity.RESULT_CANCELED -> {
                    videoApi.response.errorType = 3
                    videoApi.response.errMessage = "用户取消拍摄"
                    callback.onCallback(videoApi.response, true)
                }
                else -> {
                    // Any result code other than OK or CANCELED reports errorType 1, also with a
                    // true success flag.
                    videoApi.response.errorType = 1
                    videoApi.response.errMessage = "未知相机错误"
                    callback.onCallback(videoApi.response, true)
                }
            }
        }
    }

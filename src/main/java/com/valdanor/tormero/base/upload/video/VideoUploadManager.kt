/*
 * Uploads a local video file in two steps: it fetches an upload signature for a bucket tag on the
 * IO dispatcher, then sends the file either as one multipart form or through the service's
 * large-file upload, chosen by file length. Callers set filePath, and optionally cdnSign, before
 * calling uploadVideoInner, and both fields are read again during the upload. Every failure
 * becomes an ERROR result with code -1, while success carries the returned URL as data.
 */
package com.valdanor.tormero.base.upload.video

import com.valdanor.tormero.network.protocol.common.UploadCompleteResp
import com.valdanor.tormero.network.service.impl.CommonServiceImpl
import com.valdanor.tormero.network.vo.Status
import app.common.logging.util.LogUtil
import app.common.base.kit.ext.coroutine.runTimed
import app.common.base.network.service.UploadService
import app.common.base.network.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class VideoUploadManager {

    private val uploadService: UploadService = CommonServiceImpl()

    /**
     * If this is null or empty, uploadVideoInner still fetches a signature but then returns ERROR
     * without sending anything.
     */
    var filePath: String? = null

    var cdnSign: Boolean = false

    suspend fun uploadVideoInner(bucketTag: String): ApiResult<String> {
        val signResult = withContext(Dispatchers.IO) {
            val result = runTimed("UploadManager uploadImage") {
                uploadService.getCdnUploadSign(bucketTag)
            }
            LogUtil.d(TAG, "getSignResult=${result}")
            if (result.status != Status.SUCCESS) {
                return@withContext ApiResult<String>(Status.ERROR, null, -1, "")
            }
            val data = result.data
            // A SUCCESS status with a null or blank signature still counts as failure.
            if (data != null && !data.signature.isNullOrBlank()) {
                return@withContext ApiResult<String>(Status.SUCCESS, data.signature, 0, null)
            } else {
                return@withContext ApiResult<String>(Status.ERROR, null, -1, "")
            }
        }
        // Everything after the withContext block runs on the caller's context.
        val path = filePath
        if (signResult.status == Status.SUCCESS && !path.isNullOrEmpty()) {
            // The !! holds because the SUCCESS branch above is only built with a non-blank
            // signature.
            val sign = signResult.data!!
            val file = java.io.File(path)
            val fileLength = file.length()
            LogUtil.d(TAG, "uploadVideo sign=$sign fileLength=$fileLength")
            // Files larger than 5 MB go through the large-file upload
            if (fileLength > 5 * 1024 * 1024) {
                // The threshold is 5,242,880 bytes, so a file of exactly that length is not
                // greater and goes to uploadVideo.
                return uploadLargeVideo(file, sign)
            } else {
                return uploadVideo(file, sign)
            }
        }

        return ApiResult<String>(Status.ERROR, null, -1, "")
    }

    private suspend fun uploadVideo(file: java.io.File, sign: String): ApiResult<String> {
        val requestFile = RequestBody.create(MediaType.parse("video/mp4"), file)
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", filePath, requestFile)
            .addFormDataPart("sign", sign)
            .addFormDataPart("cdn_sign", cdnSign.toString())
            .build()
        val result = runTimed("uploadVideo") {
            uploadService.uploadVideo(multipartBody)
        }
        LogUtil.d(TAG, "uploadVideo result=$result")
        if (result.status == Status.SUCCESS) {
            val data = result.data
            if (data != null && !data.url.isNullOrBlank()) {
                return ApiResult<String>(Status.SUCCESS, data.url, 0, null)
            }
        }
        return ApiResult<String>(Status.ERROR, null, -1, "")
    }

    private suspend fun uploadLargeVideo(file: java.io.File, uploadSign: String): ApiResult<String> {
        val result: ApiResult<UploadCompleteResp> = runTimed("uploadLargeVideo") {
            uploadService.uploadLargeFile(uploadSign, cdnSign, file, "video/mp4")
        }
        if (result.status != Status.SUCCESS) {
            return ApiResult<String>(Status.ERROR, null, -1, "")
        }
        val downloadUrl = result.data?.downloadUrl
        LogUtil.d(TAG, "downloadUrl=$downloadUrl")
        // A SUCCESS response without a usable downloadUrl is reported as an error.
        if (downloadUrl.isNullOrBlank()) {
            return ApiResult<String>(Status.ERROR, null, -1, "")
        }
        return ApiResult<String>(Status.SUCCESS, downloadUrl, 0, null)
    }

    companion object {
        private const val TAG = "UploadManager"
    }
}

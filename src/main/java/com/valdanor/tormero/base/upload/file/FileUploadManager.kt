/*
 * Uploads one local file to a CDN and returns its URL as an ApiResult. uploadFileInner first asks
 * the service for an upload signature for bucketTag. It then sends the file with that signature,
 * either as a multipart form or through a separate large-file call, chosen by file size. Any
 * failure, whether a bad status, a blank signature or a blank URL, becomes the same ERROR result
 * with code -1 and an empty message.
 */
package com.valdanor.tormero.base.upload.file

import app.core.base.log.LogUtil
import app.core.biz.common.ext.coroutine.CoroutineUtils
import app.core.biz.network.result.ApiResult
import app.core.biz.network.service.UploadService
import com.valdanor.tormero.network.service.impl.CommonServiceImpl
import com.valdanor.tormero.network.vo.Status
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploadManager(
    private val bucketTag: String,
    private val cdnSign: Boolean,
    private val filePath: String,
    private val fileType: String
) {
    companion object {
        private const val TAG = "FileUploadManager"
    }

    private val commonService: UploadService = CommonServiceImpl()

    /**
     * Runs on the IO dispatcher because it reads the file length and makes network calls. An empty
     * filePath returns the error result without uploading.
     */
    suspend fun uploadFileInner(): ApiResult<String> = withContext(Dispatchers.IO) {
        val getSignResult: ApiResult<String> = withContext(Dispatchers.IO) {
            val getSignResult = CoroutineUtils.execute("$TAG getUploadSign") { commonService.getCdnUploadSign(bucketTag) }
            LogUtil.d(TAG, "getSignResult=$getSignResult")
            when (getSignResult.status) {
                Status.SUCCESS -> {
                    val data = getSignResult.data
                    // A SUCCESS status alone is not enough; the signature must also be non-blank
                    // before it is passed on.
                    if (data != null && !data.signature.isNullOrBlank()) {
                        return@withContext ApiResult(Status.SUCCESS, data.signature, 0, null)
                    }
                }
                else -> {}
            }
            return@withContext ApiResult(Status.ERROR, null, -1, "")
        }
        when (getSignResult.status) {
            Status.SUCCESS -> {
                if (filePath.isNotEmpty()) {
                    // This is non-null here because the sign step reports SUCCESS only when it
                    // carries a non-blank signature.
                    val uploadSign = getSignResult.data!!
                    val file = File(filePath)
                    // File.length() returns 0 for a missing file, so a path that does not exist
                    // still takes the small-file branch.
                    val fileLength = file.length()
                    LogUtil.d(TAG, "uploadFileInner fileLength=$fileLength")
                    // The limit is 5,242,880 bytes, so a file of exactly that size still uses the
                    // form upload.
                    return@withContext if (fileLength > 5 * 1024 * 1024) {
                        // 大于5M的文件走大文件上传协议
                        uploadLargeFile(file, uploadSign)
                    } else {
                        uploadFile(file, uploadSign)
                    }
                }
            }
            else -> {}
        }
        return@withContext ApiResult(Status.ERROR, null, -1, "")
    }

    suspend fun uploadFile(file: File, uploadSign: String): ApiResult<String> {
        val requestBody: RequestBody = RequestBody.create(MediaType.parse(fileType), file)
        // The file part's filename is the whole filePath string, and cdn_sign is sent as the text
        // true or false.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", filePath, requestBody)
            .addFormDataPart("sign", uploadSign)
            .addFormDataPart("cdn_sign", cdnSign.toString())
            .build()

        val result = CoroutineUtils.execute("uploadFile") { commonService.uploadVideo(multipartBody) }
        LogUtil.d(TAG, "uploadFile result=$result")
        return when (result.status) {
            Status.SUCCESS -> {
                val uploadFileResp = result.data
                // A successful call with a null response or blank url is still reported as an
                // error.
                if (uploadFileResp != null && !uploadFileResp.url.isNullOrBlank()) {
                    return ApiResult(Status.SUCCESS, uploadFileResp.url, 0, null)
                }
                return ApiResult(Status.ERROR, null, -1, "")
            }
            else -> ApiResult(Status.ERROR, null, -1, "")
        }
    }

    suspend fun uploadLargeFile(file: File, uploadSign: String): ApiResult<String> {
        // The file and settings go straight to the service, and the result's downloadUrl is read
        // instead of a url.
        val result = CoroutineUtils.execute("uploadLargeFile") { commonService.uploadLargeFile(uploadSign, cdnSign, file, fileType) }
        return when (result.status) {
            Status.SUCCESS -> {
                val uploadFileResp = result.data
                val downloadUrl = uploadFileResp?.downloadUrl
                LogUtil.d(TAG, "downloadUrl=$downloadUrl")
                if (!downloadUrl.isNullOrBlank()) {
                    return ApiResult(Status.SUCCESS, downloadUrl, 0, null)
                }
                ApiResult(Status.ERROR, null, -1, "")
            }
            else -> ApiResult(Status.ERROR, null, -1, "")
        }
    }
}

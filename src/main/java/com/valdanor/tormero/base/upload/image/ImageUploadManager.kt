/*
 * Uploads the image at filePath in two network steps through the same UploadService. First it
 * requests an upload signature for a bucket tag, then it posts the file with that signature as a
 * multipart form and returns the resulting URL. Callers must assign filePath before calling
 * uploadImage. Any failed or blank step yields an ERROR ApiResult with code -1 instead of
 * throwing.
 */
package com.valdanor.tormero.base.upload.image

import androidx.transition.ViewGroupUtilsApi14
import app.lib.base.common.utils.IdGenerator
import app.lib.base.common.utils.coroutine.CoroutineUtils
import app.lib.base.network.model.ApiResult
import app.lib.base.network.service.UploadService
import app.lib.log.util.LogUtil
import com.valdanor.tormero.network.service.impl.CommonServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.logger.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageUploadManager {

    val commonService: UploadService = CommonServiceImpl()
    /**
     * Read once per upload, after the signature request. It must be set beforehand, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var filePath: String

    /** 上传图片接口
     * bucketTag：为空时使用默认配置
     * signPrivate 是否私有化签名
     * cdnSign 是否cdn签名
     * */
    suspend fun uploadImage(bucketTag: String?, signPrivate: Boolean, cdnSign: Boolean): ApiResult<String> {
        // A null or empty tag ignores both caller flags and uses fixed defaults: private signing
        // on, CDN signing off.
        return if (bucketTag.isNullOrEmpty()) {
            uploadImageInner("pdd_ims", true, false)
        } else {
            uploadImageInner(bucketTag, signPrivate, cdnSign)
        }
    }

    suspend fun uploadImageInner(bucketTag: String, signPrivate: Boolean, cdnSign: Boolean): ApiResult<String> {
        return withContext(Dispatchers.IO) {
            LogUtil.log("UploadManager", "uploadImageInner bucketTag=${bucketTag} signPrivate=${signPrivate} cdnSign=${cdnSign}")

            // 先获取上传签名
            val getUploadSignResult = withContext(Dispatchers.IO) {
                val result = CoroutineUtils.runTagged("UploadManager uploadImage") { commonService.getCdnUploadSign(bucketTag) }
                // A SUCCESS status alone is not enough, since a missing or blank signature is also
                // turned into an error result.
                val signature = if (result.status == Status.SUCCESS) result.data?.signature else null
                if (signature.isNullOrBlank()) {
                    ApiResult(Status.ERROR, null, -1, "")
                } else {
                    ApiResult(Status.SUCCESS, signature, 0, null)
                }
            }
            LogUtil.log("UploadManager", "getUploadSignResult result=${getUploadSignResult}")
            if (getUploadSignResult.status != Status.SUCCESS) {
                return@withContext ApiResult(Status.ERROR, null, -1, "")
            }
            // The non-null assertion holds because the block above returns SUCCESS only with a
            // non-blank signature.
            val uploadSign = getUploadSignResult.data!!

            val featureJpg = File(filePath)
            // If opening or reading the file throws, fileType becomes the empty string and the
            // suffix below falls back to ".jpg".
            val fileType = try {
                ViewGroupUtilsApi14.w(FileInputStream(featureJpg))
            } catch (e: Exception) {
                Log.d("MimeTypeHelper", "getMimeType", e)
                e.printStackTrace()
                ""
            }
            val featureJpgRequestBody = RequestBody.create(MediaType.parse(fileType), featureJpg)
            // For example, "image/png" gives ".png", while any unlisted type also gets ".jpg".
            val suffix = when (fileType) {
                "image/jpeg" -> ".jpg"
                "image/png" -> ".png"
                "image/gif" -> ".gif"
                "image/bmp" -> ".bmp"
                else -> ".jpg"
            }
            val requestBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                addFormDataPart(
                        "image",
                        "${IdGenerator.generate()}_${System.currentTimeMillis()}$suffix",
                        featureJpgRequestBody
                )
                addFormDataPart("upload_sign", uploadSign)
                // Both booleans are sent as the text "true" or "false".
                addFormDataPart("sign_private", "$signPrivate")
                addFormDataPart("cdn_sign", "$cdnSign")
            }.build()
            val uploadResult = CoroutineUtils.runTagged("uploadImage") { commonService.uploadImage(requestBody) }
            if (uploadResult.status != Status.SUCCESS) return@withContext ApiResult(Status.ERROR, null, -1, "")

            val url = uploadResult.data?.url
            // A SUCCESS response without a non-blank url is still reported as an error.
            if (url.isNullOrBlank()) return@withContext ApiResult(Status.ERROR, null, -1, "")

            ApiResult(Status.SUCCESS, url, 0, null)
        }
    }
}

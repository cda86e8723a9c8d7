/*
 * Turns a captured photo into an uploaded image for the JS caller, working on a background thread.
 * The photo is read from imagePath and rotated by its EXIF data. It may be decoded at a fixed size
 * and cropped, then encoded as JPEG bytes and compressed. Next it is copied to the cache with the
 * source EXIF restored, and uploaded in a coroutine. Each outcome goes through the callback, using
 * the shared response object from TakePhotoApi.getResponse.
 */
package com.valdanor.tormero.web.jsapi.takePhoto

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import app.activity.result.ActivityResultListener
import app.common.ExifHelper
import app.common.ImageHelper
import app.thread.ThreadUtils
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.upload.image.ImageUploader
import app.obtedor.util.PapmUtils
import app.jsapi.takephoto.TakePhotoApi
import com.valdanor.core.log.Logger
import com.valdanor.tormero.protocol.request.JSApiTakePhotoReq
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TakePhotoResultListener(
    private val pageContext: TakePhotoApi,
    private val request: JSApiTakePhotoReq,
    private val imagePath: String,
    private val callback: JsApiCallback,
    private val imageProcessor: JsEnvironment
) : ActivityResultListener {

    /**
     * The request code, result code and intent are not read; the work depends only on the file at
     * imagePath.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ThreadUtils.postToBackground {
            var bytes: ByteArray? = null
            val crop = request.crop
            if (crop != null) {
                val dimension = crop.dimension
                // a fixed_dimension crop with a full size decodes the image at that size
                val bmp: Bitmap? = if ("fixed_dimension" == crop.mode
                    && dimension != null && dimension.width != null && dimension.height != null) {
                    ImageHelper.decodeSampled(imagePath, dimension.width, dimension.height)
                } else {
                    ImageHelper.loadBitmap(imagePath)
                }
                // A null bitmap gives null bytes here, which later ends in the failure callback.
                bytes = ExifHelper.rotateByExif(imagePath, bmp)?.let { it1 -> PapmUtils.bitmapToJpegBytes(it1) }
                bytes = ImageHelper.cropImage(bytes,ImageHelper.ResizeParams().apply {
                    mode = crop.mode
                    fixedSize = ImageHelper.ResizeParams.Dimension().apply {
                        // For example, fixed_dimension with a 300 by 200 dimension sets fixedSize
                        // to 300 by 200. Any other mode passes 0 for both.
                        if("fixed_dimension" == crop.mode && crop.dimension != null) {
                            height = crop.dimension!!.height
                            width = crop.dimension!!.width
                        }else {
                            height = 0L
                            width = 0L
                        }
                    }
                    ratio = crop.ratio
                })
            } else {
                bytes = ExifHelper.rotateByExif(imagePath, ImageHelper.loadBitmap(imagePath))
                    ?.let { result ->
                        PapmUtils.bitmapToJpegBytes(result)
                    }
            }

            // Null bytes from either the crop path or the plain path end here with a failure
            // response.
            if (bytes == null) {
                Logger.i("JSApiTakePhoto", "No photos")
                callback.onCallback(TakePhotoApi.getResponse(pageContext), false)
                return@postToBackground
            }

            // The third argument is true for any sizeType other than "original". For example,
            // "compressed" gives true.
            bytes = ImageHelper.compressImage(
                imageProcessor.context,
                bytes!!,
                !TextUtils.equals("original", pageContext.sizeType),
                pageContext.maxSize
            )
            var cachePath = ImageHelper.copyImageToCache(imageProcessor.context, bytes, imagePath)
            // A null or blank cache path counts as a failed copy.
            if (cachePath == null || cachePath.isBlank()) {
                callback.onCallback(TakePhotoApi.getResponse(pageContext), false)
            } else {
                // The EXIF data is read from the original capture and written onto the cached
                // copy, so the uploaded file keeps the source metadata.
                ExifHelper.setExifInfo(cachePath!!, ExifHelper.getExifInfo(imagePath))

                Logger.i("JSApiTakePhoto", "beforeUpload")
                val uploadConfig = request.uploadConfig
                val bucket = uploadConfig?.bucket
                // Without a bucket, both signing flags are false, whatever the upload config
                // holds.
                val isSignPrivate = if (bucket != null) uploadConfig!!.isSignPrivate else false
                val isCdnSign = if (bucket != null) uploadConfig!!.isCdnSign else false
                GlobalScope.launch {
                    //上传
                    val uploader = ImageUploader(bucket, cachePath, isCdnSign, isSignPrivate)
                    val resource = uploader.upload()
                    // the first status value marks a successful upload
                    when (resource.status.ordinal) {
                        0 -> {
                            // The URL is stored on the shared response object, which is fetched
                            // again for the callback.
                            TakePhotoApi.getResponse(pageContext).imageUrl = resource.data as String?
                            callback.onCallback(TakePhotoApi.getResponse(pageContext), true)
                        }
                        else -> callback.onCallback(TakePhotoApi.getResponse(pageContext), false)
                    }
                }
            }
        }
    }
}

package app.core.base.web.jsapi.chooseimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.activity.result.ActivityResultListener
import app.common.ImageHelper
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.thread.ThreadUtils
import app.upload.file.FileSignatureRequest
import app.upload.file.FileUploadContinuation
import app.upload.file.FileUploadListener
import app.upload.image.ImageUploader
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.protocol.request.JSApiChooseImageReq
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import kotlin.coroutines.suspendCoroutine

/**
 * jsapi: the page picks up to maxCount images, or videos by mode, from the device. Each pick is
 * uploaded as takePhoto and videoRecording upload theirs (images cropped as asked and compressed
 * unless sizeType is "original") and the page gets the URLs in the order picked. Error types as
 * chooseFile's: 1 a pick can't be read, 3 the user cancelled, 4 an upload failed.
 */
@JsApi("chooseImage")
class ChooseImageApi : BaseJsApi<JSApiChooseImageReq>() {

    /**
     * Without a request or a BasePageFragment host, the page gets errorType 1, because the picker
     * needs the fragment's result callback.
     */
    override fun invoke(jsApiContext: JsEnvironment, req: JSApiChooseImageReq?, callback: JsApiCallback) {
        val fragment = jsApiContext.fragment as? BasePageFragment
        if (req == null || fragment == null) {
            callback.onCallback(ChooseImageResp(errorType = 1), false)
            return
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        when (req.mode) {
            JSApiChooseImageReq.MODE_VIDEO -> intent.type = "video/*"
            // Both mode asks for any type, then narrows the picker to images and videos through
            // EXTRA_MIME_TYPES.
            JSApiChooseImageReq.MODE_BOTH -> intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            else -> intent.type = "image/*"
        }
        // A null maxCount counts as 1, and multiple selection is offered only above 1. The picker
        // may still return more; the result trims them.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, (req.maxCount ?: 1L) > 1L)
        ThreadUtils.postToMain {
            // The activity is started on the main thread.
            fragment.startActivityWithCallback(intent, 1111, PickResultListener(req, jsApiContext, callback))
        }
    }

    inner class ChooseImageResp(val errorType: Int, val urls: List<String> = emptyList())

    private inner class PickResultListener(
        private val req: JSApiChooseImageReq,
        private val jsApiContext: JsEnvironment,
        private val callback: JsApiCallback
    ) : ActivityResultListener {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Cancel is checked first, so it reports errorType 3 rather than the generic 1.
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCallback(ChooseImageResp(errorType = 3), false)
                return
            }
            val clip = data?.clipData
            // A multi-pick arrives as clipData and a single pick as data; clipData wins when both
            // are present.
            val picked = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
            // Picks beyond maxCount are dropped: maxCount 3 with 5 picked keeps the first 3.
            val uris = picked.take((req.maxCount ?: 1L).toInt())
            val context = jsApiContext.context
            // Any other non-OK result, an empty pick or a page without a context counts as
            // unreadable.
            if (resultCode != Activity.RESULT_OK || uris.isEmpty() || context == null) {
                callback.onCallback(ChooseImageResp(errorType = 1), false)
                return
            }
            // Reading and uploading run on the IO dispatcher, so the page's callback is called
            // from there too.
            GlobalScope.launch(Dispatchers.IO) {
                val urls = ArrayList<String>()
                // Files are handled one at a time, so urls keeps the pick order. The first failure
                // answers the page and stops; earlier uploads stay done.
                for (uri in uris) {
                    val bytes = try {
                        // A provider that returns no stream gives null, the same as a read error.
                        // The whole file is held in memory.
                        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    } catch (e: Exception) {
                        Logger.e("JSApiChooseImage", "read picked file failed", e)
                        null
                    } catch (e: OutOfMemoryError) {
                        Logger.e("JSApiChooseImage", "read picked file failed", e)
                        null
                    }
                    if (bytes == null) {
                        callback.onCallback(ChooseImageResp(errorType = 1), false)
                        return@launch
                    }
                    // The type comes from the provider, and an unknown type is uploaded as an
                    // image.
                    val isVideo = context.contentResolver.getType(uri)?.startsWith("video/") == true
                    val url = if (isVideo) uploadVideo(context, bytes) else uploadImage(context, uri, bytes)
                    if (url == null) {
                        callback.onCallback(ChooseImageResp(errorType = 4), false)
                        return@launch
                    }
                    urls.add(url)
                }
                callback.onCallback(ChooseImageResp(errorType = 0, urls = urls), true)
            }
        }

        private suspend fun uploadImage(context: Context, uri: Uri, picked: ByteArray): String? {
            var bytes: ByteArray? = picked
            // Cropping applies only when the request carries crop. A missing dimension side is
            // passed as 0.
            val crop = req.crop
            if (crop != null) {
                bytes = ImageHelper.cropImage(bytes, ImageHelper.ResizeParams().apply {
                    mode = crop.mode
                    ratio = crop.ratio
                    fixedSize = ImageHelper.ResizeParams.Dimension().apply {
                        width = crop.dimension?.width ?: 0L
                        height = crop.dimension?.height ?: 0L
                    }
                })
            }
            // Compression is skipped when cropping gave null. Any sizeType other than "original"
            // asks for it, and maxSize defaults to 1000000.
            bytes = bytes?.let {
                ImageHelper.compressImage(context, it, "original" != req.sizeType, req.maxSize?.toInt() ?: 1000000)
            }
            // A last segment "a/b.jpg" gives "choose_image_<millis>_b.jpg"; a uri without segments
            // uses "image".
            val name = "choose_image_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "image").substringAfterLast('/')
            // A failed copy to the cache means no upload, and the page gets errorType 4.
            val path = ImageHelper.copyImageToCache(context, bytes, name) ?: return null
            val upload = req.uploadConfig
            val resource = ImageUploader(upload?.bucket, path, upload?.isCdnSign ?: false, upload?.isSignPrivate ?: false).upload()
            // Any status other than SUCCESS yields null, which the page receives as errorType 4.
            return if (resource.status == Status.SUCCESS) resource.data else null
        }

        private suspend fun uploadVideo(context: Context, bytes: ByteArray): String? {
            // Every video is saved as .mp4 and later sent as video/mp4, whatever its real format.
            val file = File(context.cacheDir, "choose_video_" + System.currentTimeMillis() + ".mp4")
            file.writeBytes(bytes)
            val upload = req.uploadConfig
            // The coroutine stays suspended here until the continuation handed to
            // FileUploadContinuation is resumed.
            val result = suspendCoroutine { continuation ->
                val builder = SyncUploadReq.Builder()
                builder.bucketName = upload?.videoBucket
                builder.cdnSign = upload?.isVideoCdnSign ?: false
                builder.mediaType = "video/mp4"
                builder.filePath = file.absolutePath
                builder.signatureRequest = FileSignatureRequest()
                builder.callback = FileUploadListener(FileUploadContinuation(continuation))
                // isUploadVideoAsVideo picks the video upload; otherwise the file goes through the
                // general upload.
                if (upload?.isUploadVideoAsVideo == true) {
                    GalerieService.getInstance().asyncVideoUpload(SyncUploadReq(builder, null))
                } else {
                    GalerieService.getInstance().asyncUpload(SyncUploadReq(builder, null))
                }
            }
            // The file is deleted only after the upload has answered, because the uploader reads
            // it from filePath.
            file.delete()
            return if (result.status == Status.SUCCESS) result.data?.url else null
        }
    }
}

package app.upload.image

import android.util.Log
import app.resource.Resource
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.galerie.upload.MediaTypeHelper
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Uploads one image and suspends until the listener reports a result.
 */
class ImageUploader(private val bizCode: String?, private val filePath: String, private val compress: Boolean, private val useFallback: Boolean) {
    
    /**
     * The coroutine resumes only when the listener fires; if it never fires, the caller stays
     * suspended.
     */
    suspend fun upload(): Resource<String> = suspendCoroutine { continuation ->
        
        val callback = ImageUploadResumeCallback(continuation)
        
        // Without a biz code the upload uses the default biz code, fallback on and no compression
        val tempBizCode: String
        val tempUseFallback: Boolean
        val tempCompress: Boolean
        // A blank biz code, e.g. "", is treated like null, so the compress and useFallback
        // arguments are ignored.
        if (bizCode == null || bizCode.isBlank()) {
            tempBizCode = "pdd_ims"
            tempUseFallback = true
            tempCompress = false
        } else {
            tempBizCode = bizCode
            tempUseFallback = useFallback
            tempCompress = compress
        }
        
        val file = File(filePath)
        
        // The type is read from the file's first bytes; if that fails or finds nothing, an empty
        // string is used and the upload still goes ahead (the uploader then guesses from the
        // name).
        var mimeType: String
        try {
            val header = ByteArray(8)
            FileInputStream(file).use { it.read(header) }
            mimeType = MediaTypeHelper.getMimeTypeFromBytes(header) ?: ""
        } catch (e: Exception) {
            Logger.e("MimeTypeHelper", "getMimeType", Log.getStackTraceString(e))
            mimeType = ""
        }
        
        GalerieService.getInstance().asyncUpload(SimpleUploadReq.Builder().apply {
            setBizCode(tempBizCode)
            setCompress(tempCompress)
            // The upload is started asynchronously; the result comes back only through the
            // listener.
            setIsAsync2(true)
            setFilePath(this@ImageUploader.filePath)
            setUseFallback(tempUseFallback)
            setListener(ImageUploadListener(callback))
            setSignatureConfig(ImageSignatureRequest())
            setMediaType(mimeType)
        }.build())
        
    }
    
    /**
     * Bridges the image callback to the suspended upload call; it must resume at most once.
     */
    private class ImageUploadResumeCallback(private val continuation: Continuation<Resource<String>>) : ImageUploadCallback {
        
        override fun deliverResult(result: Resource<String>) {
            continuation.resume(result)
        }
        
    }
    
}

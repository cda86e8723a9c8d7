/*
 * Turns image upload status events into a Resource<String> for the callback. Progress is only
 * logged and completion does nothing, so onError is the only method that delivers. It takes the
 * URL from the response, which may be absent.
 */
package app.upload.image

import app.resource.Resource
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.galerie.upload.api.UploadStatusListener
import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq

class ImageUploadListener(private val callback: ImageUploadCallback) : UploadStatusListener {
    
    override fun onComplete(req: SimpleUploadReq) {}
    
    override fun onError(errorCode: Int, errorMsg: String, req: SimpleUploadReq, resp: ImageUploadResponse?) {
        // A null response gives a null URL, which takes the error branch.
        val url = resp?.url
        Logger.i("ImageUploader", "onFinish: errorCode=${errorCode}, errorMsg=${errorMsg}, url=${url}")
        // Success depends on the URL, not errorCode. A null or blank URL gives ERROR with the
        // given code and message. Otherwise the URL is delivered as SUCCESS with code 0.
        if (url == null || url.isBlank()) {
            callback.deliverResult(Resource(Status.ERROR, data = null, code = errorCode, message = errorMsg))
        } else {
            callback.deliverResult(Resource(Status.SUCCESS, data = url, code = 0, message = null))
        }
    }
    
    override fun onProgress(uploadLength: Long, totalLength: Long, req: SimpleUploadReq) {
        Logger.i("ImageUploader", "uploadLength=${uploadLength}, totalLength=${totalLength}")
    }
    
}

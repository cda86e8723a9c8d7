/*
 * Turns upload state events into a Resource for the callback. Progress is only logged and
 * completion does nothing, so onError is the only path that delivers a result.
 */
package app.upload.file

import app.resource.Resource
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.galerie.upload.api.UploadStateListener
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq

class FileUploadListener(private val callback: FileUploadCallback) : UploadStateListener {
    
    override fun onComplete(req: SyncUploadReq) {}
    
    override fun onError(errorCode: Int, errorMsg: String, req: SyncUploadReq, url: String?) {
        Logger.i("FileUploader", "onFinish: errorCode=${errorCode}, errorMsg=${errorMsg}, url=${url}, vid=${req.signToken}")
        // Success depends on the URL, not errorCode. A null or blank URL such as "  " gives ERROR
        // with the given code and message. Otherwise the result is SUCCESS with code 0, even if
        // errorCode is nonzero.
        if (url == null || url.isBlank()) {
            callback.deliverResult(Resource(Status.ERROR, data = null, code = errorCode, message = errorMsg))
        } else {
            callback.deliverResult(Resource(Status.SUCCESS, data = FileUploadResp(url, req.signToken), code = 0, message = null))
        }
    }
    
    override fun onProgress(uploadLength: Long, totalLength: Long, req: SyncUploadReq) {
        Logger.i("FileUploader", "uploadLength=${uploadLength}, totalLength=${totalLength}")
    }
    
}

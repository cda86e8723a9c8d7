/*
 * Receives the outcome of the part uploads that LogUploadManager.doUpload starts. On success it
 * sends the upload-complete request with the sign used for init. On failure it forwards the
 * message to the listener with code -1.
 */
package com.valdanor.tormero.base.upload.log

import com.valdanor.tormero.network.protocol.common.UploadCompleteReq
import com.valdanor.pinduoduo.logger.Log
import app.core.business.base.upload.multipart.UploadCompleteCallback
import app.core.business.base.upload.multipart.UploadListener
import app.core.business.network.listener.ApiEventListener

class UploadCallback(
    private val uuid: String?,
    private val signature: String?,
    private val listener: ApiEventListener<String>?
) : UploadListener {

    override fun onSuccess() {
        Log.info("LogUploadManager", "doUpload success")
        //通知服务端完成上传
        val uploadCompleteReq = UploadCompleteReq()
            .setUploadSign(signature)
        // The listener and uuid go to UploadCompleteCallback. onSuccess itself never calls the
        // listener.
        LogUploadManager.uploadService.uploadComplete(
            uploadCompleteReq,
            UploadCompleteCallback(listener, uuid)
        )
    }

    override fun onFailed(errMsg: String?) {
        Log.info("LogUploadManager", "doUpload onFailed, errMsg = $errMsg")
        listener?.onError(-1, errMsg)
    }
}

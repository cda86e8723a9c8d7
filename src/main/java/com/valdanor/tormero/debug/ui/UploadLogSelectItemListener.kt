/*
 * Handles a choice in a selection dialog by starting an upload of the current day's logs and
 * reporting the result on the owning DebugActivity. The loading indicator is shown before the
 * coroutine starts and is hidden only in the upload's onFinish callback, so it stays visible until
 * the upload manager reports completion.
 */
package com.valdanor.tormero.debug.ui

import app.common.base.widget.dialog.OnItemSelectListener
import app.common.base.widget.toast.ToastUtil
import com.valdanor.tormero.debug.R
import com.valdanor.pinduoduo.logupload.XlogUploadCallback
import com.valdanor.pinduoduo.xlog.XlogUpload
import com.valdanor.pinduoduo.xlog.XlogUploadManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.UUID

class UploadLogSelectItemListener(val activity: DebugActivity) : OnItemSelectListener {
    /**
     * item and index are ignored, so every selection starts the same upload.
     */
    override fun onItemSelected(item: String, index: Int) {
        activity.showLoading()
        // Upload all log types of the current day in the background
        GlobalScope.launch {
            // Each upload gets its own random UUID, so repeated selections never share an id.
            val uploadBuilder = XlogUpload.newUpload(UUID.randomUUID().toString())
                .setType("all")
                .setForceUpload(false)
                .addDate(System.currentTimeMillis())
                .setCallback(object : XlogUploadCallback {
                    override fun onStart() {
                    }

                    override fun onProgress(current: Long, total: Long) {
                    }

                    override fun onFinish(
                        success: Boolean,
                        sucFileDownLoadUrls: Map<String, String>,
                        failFileErrorMsgs: Map<String, String>
                    ) {
                        // Both outcomes hide the dialog first. A failure shows the same network
                        // message whatever failFileErrorMsgs contains.
                        activity.loadingDialog.hide()
                        if (success) {
                            ToastUtil.show(R.string.debug_upload_success)
                        } else {
                            ToastUtil.show(R.string.network_error_retry_later)
                        }
                    }
                })
                .needRetry(false)
            // build() runs only after every option and the callback have been set on the builder.
            XlogUploadManager.upload(uploadBuilder.build())
        }
    }

}

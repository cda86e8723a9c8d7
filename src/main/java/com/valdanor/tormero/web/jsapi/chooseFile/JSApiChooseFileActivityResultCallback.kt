package com.valdanor.tormero.web.jsapi.chooseFile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import app.activity.result.ActivityResultListener
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import app.upload.file.FileSignatureRequest
import app.upload.file.FileUploadCallback
import app.upload.file.FileUploadListener
import app.upload.file.FileUploadResp
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq
import web.jsapi.choosefile.ChooseFileApi
import java.io.File

/**
 * Takes the file the user picked for chooseFile, copies it into the app's cache, uploads it to the
 * requested bucket and answers the page with its download URL. Error types: 1 the file can't be
 * read, 2 it is larger than maxSize, 3 the user cancelled, 4 the upload failed.
 */
class JSApiChooseFileActivityResultCallback(
    private val api: ChooseFileApi,
    private val callback: JsApiCallback,
    private val jsApiContext: JsEnvironment,
    private val maxSize: Long,
    private val bucketTag: String,
    private val cdnSign: Boolean
) : ActivityResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel is answered with error 3 and true as the second argument, unlike the other
        // errors.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCallback(api.ChooseFileResp(errorType = 3), true)
            return
        }
        val uri = data?.data
        val context = jsApiContext.fragment.context
        // Any other result code, a missing uri or a page no longer attached counts as unreadable.
        if (resultCode != Activity.RESULT_OK || uri == null || context == null) {
            callback.onCallback(api.ChooseFileResp(errorType = 1), false)
            return
        }
        val resolver = context.contentResolver
        // querySize gives -1 when the size is unknown, and -1 passes this check for any maxSize of
        // -1 or more. Files of unknown size are not limited here.
        val size = querySize(uri)
        if (size > maxSize) {
            Logger.i(TAG, "file too large: %d > %d", size, maxSize)
            callback.onCallback(api.ChooseFileResp(errorType = 2), false)
            return
        }
        // The name is the time in ms plus the decoded last segment after its last '/'. For
        // example, ".../document/primary%3ADownload%2Fa.pdf" becomes "choose_file_<ms>_a.pdf".
        val file = File(context.cacheDir, "choose_file_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "file").substringAfterLast('/'))
        try {
            resolver.openInputStream(uri).use { input ->
                if (input == null) {
                    callback.onCallback(api.ChooseFileResp(errorType = 1), false)
                    return
                }
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "copy chosen file failed", e)
            callback.onCallback(api.ChooseFileResp(errorType = 1), false)
            return
        }

        val builder = SyncUploadReq.Builder()
        builder.bucketName = bucketTag
        builder.cdnSign = cdnSign
        // Falls back to application/octet-stream when the provider gives no type.
        builder.mediaType = resolver.getType(uri) ?: "application/octet-stream"
        builder.filePath = file.absolutePath
        builder.signatureRequest = FileSignatureRequest()
        builder.callback = FileUploadListener(object : FileUploadCallback {
            override fun deliverResult(result: Resource<FileUploadResp>) {
                // The cache copy is deleted whatever the upload's outcome.
                file.delete()
                if (result.status == Status.SUCCESS) {
                    // downloadUrl is null when the success carries no data.
                    callback.onCallback(api.ChooseFileResp(errorType = 0, downloadUrl = result.data?.url), true)
                } else {
                    callback.onCallback(api.ChooseFileResp(errorType = 4), false)
                }
            }
        })
        GalerieService.getInstance().asyncUpload(SyncUploadReq(builder, null))
    }

    private fun querySize(uri: Uri): Long {
        val context = jsApiContext.fragment.context ?: return -1
        // -1 when there is no context, no cursor, no row, or the size column is null.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0)
            }
        }
        return -1
    }

    companion object {
        private const val TAG = "JSApiChooseFile"
    }
}

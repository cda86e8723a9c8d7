/*
 * Handles the answer to a storage permission request for one save-images request. When permission
 * is granted, it downloads each URL through Glide on the IO dispatcher, copies the cached file
 * into the photo directory and registers the copy with the album. It then reports one result to
 * the JS callback from the activity's lifecycle scope. SaveImgsTask.start builds this callback and
 * passes itself in, and every field used here is read from that task. The first URL that fails
 * ends the loop, so images saved before it stay saved while the caller gets DOWNLOAD_FAILED.
 */
package com.valdanor.tormero.web.jsapi.setClipboardText

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.obtedor.util.PermissionCallback
import permission.dialog.PermissionNoticeDialog
import jsapi.savealbum.SaveImagesToAlbumApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.valdanor.core.log.Logger
import com.valdanor.tormero.protocol.response.JSApiSaveImagesToAlbumResp
import com.valdanor.tormero.web.R
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException

/**
 * Holds no state of its own, and each outcome ends in one onCallback or deliverResult call.
 */
class SaveImgsPermissionCallback(private val task: SaveImgsTask) : PermissionCallback {


    /**
     * requestCode is not read; only success and neverAsk choose the branch.
     */
    override fun onPermissionResult(requestCode: Int, success: Boolean, neverAsk: Boolean) {
        if (success) {
            // Tied to the activity's lifecycle scope, so destroying the activity cancels the work
            // before any result is delivered.
            task.activity.lifecycleScope.launch {
                // Downloads and copies block, so they run on Dispatchers.IO; the boolean comes
                // back to the launching scope for delivery.
                val success = withContext(Dispatchers.IO) {
                    var success = true
                    val context = task.activity
                    val urls = task.imageUrls
                    // Fails at once if the write check fails or the list is null or empty, so an
                    // empty list is reported as a download failure, not a success.
                    success =
                        success && CommandCommands.canWriteStorage(context) && urls != null && urls.isNotEmpty()
                    if (!success) {
                        return@withContext success
                    }
                    // URLs are handled one by one in list order, and the first failure returns
                    // false without touching later URLs.
                    for (url in urls!!) {
                        var file: File? = null
                        try {
                            // downloadOnly with SIZE_ORIGINAL fetches the unscaled bytes into
                            // Glide's cache, and get() blocks until that is done; either caught
                            // exception leaves file null, which the next check turns into failure.
                            file = Glide.with(context)
                                .load(url)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get()
                        } catch (e: ExecutionException) {
                            e.printStackTrace()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                        success = success && file != null
                        if (!success) {
                            return@withContext success
                        }
                        val filePath = file!!.absolutePath
                        // success is overwritten here, which is sound only because every earlier
                        // false has already returned.
                        success = !TextUtils.isEmpty(filePath)
                        if (!success) {
                            return@withContext success
                        }
                        // The copy is named after the current millisecond clock plus .jpg; for
                        // example, a clock of 1234 gives 1234.jpg.
                        val filename = "${System.currentTimeMillis()}.jpg"
                        val photoDir = PlaybackStateCompatApi21.getPhotoDir(context)
                        val fileNew = File(photoDir, filename)
                        val newPath = fileNew.absolutePath
                        try {
                            // Streams the cached file to the new path, and use closes both streams
                            // even when a read or write throws; any exception marks the save
                            // failed.
                            FileInputStream(filePath).use { fis ->
                                FileOutputStream(newPath).use { fos ->
                                    val buf = ByteArray(4096)
                                    var len = 0
                                    // read returns -1 at end of stream, and len keeps each chunk's
                                    // byte count so that a short last chunk is written only up to
                                    // its length.
                                    while (fis.read(buf).also { len = it } != -1) {
                                        fos.write(buf, 0, len)
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            success = false
                        }
                        if (!success) {
                            Logger.i("ImageUtils", "save failed :$filePath")
                            return@withContext success
                        }

                        // Runs for every copied file whatever the API level, before the optional
                        // MediaStore insert below.
                        PlaybackStateCompatApi21.insertImageToAlbum(
                            context,
                            fileNew.absolutePath
                        )

                        val filePathTemp = fileNew.absolutePath
                        // The MediaStore row is inserted only when isAndroidROrLater() is false; an insert error
                        // is only logged and does not fail the save.
                        if (!PlaybackStateCompatApi21.isAndroidROrLater()) {
                            if (!TextUtils.isEmpty(filePathTemp)) {
                                val contentValues = ContentValues()
                                contentValues.put(MediaStore.Images.Media.DATA, filePathTemp)
                                contentValues.put(MediaStore.Images.Media.DESCRIPTION, "save image ---")
                                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                                val resolver: ContentResolver = context.contentResolver
                                try {
                                    val insertUri: Uri? =
                                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                                    Logger.i("AlbumUtils", "path:$filePathTemp, uri:${insertUri?.toString() ?: ""}")
                                } catch (e: Exception) {
                                    Logger.e("AlbumUtils", e.message)
                                }
                            } else {
                                Logger.e("AlbumUtils", "refreshAlbumWithInsertDB invalid param")
                            }
                        }

                        // Logs the cached source path, not the new copy's path.
                        Logger.i("ImageUtils", "save success :$filePath")
                    }
                    // Reaching this line means every URL passed, so the value is true.
                    success
                }
                if (success) {
                    val resp = JSApiSaveImagesToAlbumResp()
                    resp.result = JSApiSaveImagesToAlbumResp.SUCCESS
                    task.callback.onCallback(resp, true)
                } else {
                    // Every failure on the granted path, including a failed write check, is
                    // reported as DOWNLOAD_FAILED.
                    SaveImagesToAlbumApi.deliverResult(task.api, JSApiSaveImagesToAlbumResp.DOWNLOAD_FAILED, task.callback)
                }
            }
        } else {
            // Both denial branches report PERMISSION_FAILED; the notice dialog is shown only when
            // the user can still be asked, and only after the result is delivered.
            if (neverAsk) {
                SaveImagesToAlbumApi.deliverResult(task.api, JSApiSaveImagesToAlbumResp.PERMISSION_FAILED, task.callback)
            } else {
                SaveImagesToAlbumApi.deliverResult(task.api, JSApiSaveImagesToAlbumResp.PERMISSION_FAILED, task.callback)
                PermissionNoticeDialog.showPermissionDialog(
                    task.activity,
                    task.activity.supportFragmentManager,
                    R.string.permission_setting_no_external_permission
                )
            }
        }
    }
}

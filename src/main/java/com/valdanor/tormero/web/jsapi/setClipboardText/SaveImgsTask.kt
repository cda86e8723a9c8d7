/*
 * Bundles the inputs of one save-images request and starts it by asking for storage permissions.
 * The answer goes to a SaveImgsPermissionCallback built around this task, which downloads the
 * images and reports back through callback.
 */
package com.valdanor.tormero.web.jsapi.setClipboardText

import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.jsapi.bridge.JsApiCallback
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.LowApiPermissionRequester
import app.obtedor.util.PermissionCallback
import app.obtedor.util.PermissionConstants
import app.obtedor.util.PermissionRequester
import jsapi.savealbum.SaveImagesToAlbumApi
import com.valdanor.core.log.Logger

/**
 * Fields are public because the permission callback reads all four from this object; a null
 * imageUrls is reported as a failure there.
 */
class SaveImgsTask(
    val api: SaveImagesToAlbumApi,
    val activity: FragmentActivity,
    val imageUrls: List<String>?,
    val callback: JsApiCallback) {

    fun start() {
        Logger.i(
            "RuntimePermissionHelper",
            " RuntimePermissionHelper  activity = $activity"
        )


        // From API 23 (M), runtime permissions go through a requester bound to activity; older
        // versions use LowApiPermissionRequester.
        val requestPermission: PermissionRequester = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) FragmentPermissionRequester(
            activity) else LowApiPermissionRequester()

        val permissionResultCallback: PermissionCallback =
            SaveImgsPermissionCallback(this)

        Logger.i(
            "RuntimePermissionHelper",
            "callback  permissionResultCallback = $permissionResultCallback"
        )

        val permissions: Array<out String> = PermissionConstants.storagePermissions

        Logger.i(
            "RuntimePermissionHelper",
            "requestPermission  = ${permissions.contentToString()}"
        )
        Logger.i(
            "RuntimePermissionHelper",
            "callback  requestPermission  = ${permissions.contentToString()}"
        )
        // Request code 1000 is passed on, but the callback ignores it.
        requestPermission.requestPermissions(1000, permissionResultCallback, *permissions)

    }
}

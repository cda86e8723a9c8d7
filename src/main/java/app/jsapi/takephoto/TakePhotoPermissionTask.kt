/*
 * Runs on the main thread to get storage permission and then start the camera for a takePhoto
 * call. It picks a permission requester by API level. Its permission callback either builds a
 * time-named target file under a photo folder and launches the capture intent with that file as
 * output, or reports failure and tells the user the permission is missing. The capture result goes
 * to a TakePhotoResultListener, which receives the api, request, file path and callback.
 */
package app.jsapi.takephoto

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log

import com.valdanor.core.log.Logger
import com.valdanor.tormero.protocol.request.JSApiTakePhotoReq
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.R
import com.valdanor.tormero.web.jsapi.takePhoto.TakePhotoResultListener
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.LowApiPermissionRequester
import app.obtedor.util.PermissionCallback
import app.obtedor.util.PermissionConstants
import app.obtedor.util.PermissionRequester
import permission.dialog.PermissionNoticeDialog
import app.ui.toast.task.ToastUtil
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

import java.io.File

/**
 * The context is used only to show the permission dialog after a denial, and the fragment hosts
 * both the permission request and the activity result.
 */
class TakePhotoPermissionTask constructor(private val takePhotoApi: TakePhotoApi, private val fragment: BasePageFragment, private val callback: JsApiCallback, private val request: JSApiTakePhotoReq, private val jsApiContext: JsEnvironment, private val context: Context?) : Runnable {
    override fun run() {
        Logger.i("RuntimePermissionHelper", "RuntimePermissionHelper  fragment= " + (fragment))
        // From API 23 on, dangerous permissions are requested at runtime, so the fragment-based
        // requester is used there, while older versions use LowApiPermissionRequester.
        val permissionRequester: PermissionRequester = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FragmentPermissionRequester(fragment)
        } else {
            fragment.context
            LowApiPermissionRequester()
        }
        val permissionResultCallback: PermissionCallback = object : PermissionCallback {
            override fun onPermissionResult(requestCode: Int, granted: Boolean, neverAskAgain: Boolean) {
                if (granted) {
                    // The file name is the current time in milliseconds, with no extension.
                    val timeStamp = System.currentTimeMillis().toString()
                    val takePhotoFilePath = StringBuilder()
                    var file = SensitiveApi.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    // Falls back to the app's internal files directory when the public Pictures
                    // directory is unavailable.
                    if (file == null) {
                        file = CommandCommands.application.filesDir
                    }
                    val APP_DIR_NAME = StringBuilder("Duoduojinbao/").append(File.separator).append("photo").toString()
                    val photoDir = File(file, APP_DIR_NAME)
                    if (!photoDir.exists()) {
                        photoDir.mkdirs()
                    }
                    val targetFilePath = takePhotoFilePath.append(photoDir.absolutePath).append(File.separator).append(timeStamp).toString()
                    val targetFile = File(targetFilePath)
                    // The parent is photoDir itself, so this repeats the directory creation above
                    // but logs the outcome.
                    val parentFile = targetFile.parentFile
                    if (parentFile != null) {
                        try {
                            if (!parentFile.exists()) {
                                val createDirResult = parentFile.mkdirs()
                                Logger.i("JSApiTakePhoto", "createDirResult = $createDirResult")
                            }
                        } catch (e: Exception) {
                            Logger.e("JSApiTakePhoto", "createDir error", Log.getStackTraceString(e))
                        }
                    }
                    // ACTION_IMAGE_CAPTURE combined with EXTRA_OUTPUT asks the camera app to write
                    // the full image to the given location instead of returning a thumbnail.
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    PlaybackStateCompatApi21.putFileUriExtra(CommandCommands.application, intent, MediaStore.EXTRA_OUTPUT, targetFile, true)
                    // Request code 1000 is the same one used for the permission request, and the
                    // listener gets targetFilePath so its result handling knows where the photo
                    // was written.
                    fragment.startActivityWithCallback(intent, 1000, TakePhotoResultListener(takePhotoApi, request, targetFilePath, callback, jsApiContext))
                } else {
                    //handle no permission case : permission denied or set never ask again
                    if (neverAskAgain) {
                        // When the user chose never to be asked again, only a toast is shown,
                        // while the other branch opens a notice dialog in the fragment's child
                        // fragment manager. Both branches answer false with the api's current
                        // response.
                        callback.onCallback(takePhotoApi.response, false)
                        ToastUtil.showToastRes(R.string.permission_setting_camera_permission_lost)
                    } else {
                        callback.onCallback(takePhotoApi.response, false)
                        PermissionNoticeDialog.showPermissionDialog(context, fragment.childFragmentManager, R.string.permission_setting_camera_permission_lost)
                    }
                }
            }
        }
        Logger.i("RuntimePermissionHelper", "callback  permissionResultCallback = " + (permissionResultCallback))
        val requestPermission = PermissionConstants.storagePermissions
        Logger.i("RuntimePermissionHelper", StringBuilder("requestPermission  = ").append(requestPermission.contentToString()).toString())
        Logger.i(TAG, StringBuilder().append("callback  requestPermission  = ")
                .append(requestPermission.contentToString()).toString())
        // The storage permission array is spread as varargs. The requester later calls
        // permissionResultCallback with the request code and the grant flags, and run itself does
        // not wait for it.
        permissionRequester.requestPermissions(1000, permissionResultCallback, *requestPermission)
    }

    companion object {
        private const val TAG = "RuntimePermissionHelper"
    }
}

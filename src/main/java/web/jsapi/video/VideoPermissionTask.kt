/*
 * Requests permissions on the main thread and, once they are granted, builds an .mp4 path named by
 * a millisecond timestamp. It then launches the system video capture activity with the duration
 * limit held by the JsApiVideoRecording instance. The capture result goes to
 * VideoRecordResultHandler for upload. When permission is denied, errorType 2 is reported through
 * the shared response, followed by either a toast or a notice dialog. The same request code, 1000,
 * is used for both the permission request and the activity launch.
 */
package web.jsapi.video

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.LowApiPermissionRequester
import app.obtedor.util.PermissionCallback
import app.obtedor.util.PermissionConstants
import app.obtedor.util.PermissionRequester
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import app.ui.toast.task.ToastUtil
import com.valdanor.core.log.Logger
import com.valdanor.tormero.protocol.request.JSApiVideoRecordingReq
import com.valdanor.tormero.protocol.response.JSApiVideoRecordingResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.R
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import permission.dialog.PermissionNoticeDialog
import java.io.File
import java.util.Arrays

/**
 * videoApi must have been through invoke before run executes, because both branches below read its
 * response and maxDurationSeconds.
 */
class VideoPermissionTask(
    val videoApi: JsApiVideoRecording,
    val fragment: BasePageFragment,
    val callback: JsApiCallback,
    val request: JSApiVideoRecordingReq,
    val jsApiContext: JsEnvironment,
    val context: Context
) : Runnable {
    override fun run() {
        val executor: PermissionRequester

        Logger.i("RuntimePermissionHelper", "RuntimePermissionHelper " + " fragment= " + fragment)
        // Runtime permissions exist from API 23 (M), so only those devices get the fragment-based
        // requester. Older devices use LowApiPermissionRequester.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            executor = FragmentPermissionRequester(fragment)
        } else {
            fragment.context
            executor = LowApiPermissionRequester()
        }

        val permissionResultCallback = object : PermissionCallback {
            override fun onPermissionResult(requestCode: Int, isAllowed: Boolean, noNeedShowRequestRationale4Permissions: Boolean) {
                if (isAllowed) {
                    // The file name is the current epoch time in milliseconds, so a value such as
                    // 1234567890123 gives 1234567890123.mp4.
                    val fileName = System.currentTimeMillis().toString()
                    // When getStorageDir returns null, the directory falls back to the app's
                    // internal filesDir.
                    val parent = SensitiveApi.getStorageDir(CommandCommands.application, Environment.DIRECTORY_PICTURES)
                            ?: CommandCommands.application.filesDir
                    // run creates the folder if it is missing and yields its absolute path. The
                    // Boolean result of mkdirs is ignored here.
                    val dirPath = File(parent, "Duoduojinbao/" + File.separator + "photo").run {
                        if (!exists()) {
                            mkdirs()
                        }
                        absolutePath
                    }
                    val filePath = StringBuilder().append(dirPath).append(File.separator).append(fileName).append(".mp4")
                            .toString()
                    val tmpFile = File(filePath)
                    val tmpDir = tmpFile.parentFile

                    // The parent of the built path is dirPath itself, so this only creates it
                    // again if it is still missing. The return inside the inline apply leaves
                    // onPermissionResult after the failure is reported with errorType 1, so the
                    // camera is never launched.
                    if (tmpDir != null) {
                        try {
                            if (!tmpDir.exists()) {
                                val createDirResult = tmpDir.mkdirs()
                                Logger.i("JSApiVideoRecording", "createDirResult = $createDirResult")
                            }
                        } catch (e: Exception) {
                            Logger.e("JSApiVideoRecording", "createDir error", e)
                            JSApiVideoRecordingResp().apply {
                                errorType = 1
                                errMessage = "创建存储目录失败"
                                callback.onCallback(this, false)
                                return
                            }
                        }
                    }
                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // In the MediaStore convention, a quality of 1 requests high quality and 0
                    // requests low quality.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    // EXTRA_DURATION_LIMIT is in seconds, which matches the value invoke checked
                    // against the 86400 cap.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoApi.maxDurationSeconds)
                    // The target file is put under EXTRA_OUTPUT so the capture app writes to
                    // filePath. That same path is the one the result handler uploads.
                    PlaybackStateCompatApi21.putFileUriExtra(CommandCommands.application, intent, MediaStore.EXTRA_OUTPUT, File(filePath), true)
                    // The handler receives the same filePath and request, so the upload targets
                    // the file named above.
                    fragment.startActivityWithCallback(intent, 1000,
                            VideoRecordResultHandler(videoApi, fragment, request, filePath, callback))
                } else {
                    // This flag chooses between only a toast and a dialog, but both branches
                    // report errorType 2 with a false success flag before showing the UI.
                    if (noNeedShowRequestRationale4Permissions) {
                        // the system will not ask again, so only a toast is shown
                        videoApi.response.errorType = 2
                        videoApi.response.errMessage = "无相机权限 Toast提示用户打开"
                        callback.onCallback(videoApi.response, false)
                        ToastUtil.showToastRes(R.string.permission_setting_video_permission_lost)
                    } else {
                        // show a dialog asking the user to grant the permission
                        videoApi.response.errorType = 2
                        videoApi.response.errMessage = "无相机权限，弹窗提示用户打开"
                        callback.onCallback(videoApi.response, false)

                        PermissionNoticeDialog.showPermissionDialog(context, fragment.childFragmentManager, R.string.permission_setting_video_permission_lost)
                    }
                }
            }
        }

        Logger.i("RuntimePermissionHelper", "callback  permissionResultCallback = $permissionResultCallback")
        val permissions = PermissionConstants.storagePermissions
        Logger.i("RuntimePermissionHelper", "requestPermission  = " + Arrays.toString(permissions))
        Logger.i("RuntimePermissionHelper", "callback  requestPermission  = " + Arrays.toString(permissions))
        // The spread passes the permission array as varargs. The outcome arrives later in
        // permissionResultCallback with request code 1000.
        executor.requestPermissions(1000, permissionResultCallback, *permissions)
    }
}

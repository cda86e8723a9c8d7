/*
 * On a tap, asks for storage permission and, once granted, saves the currently shown media item in
 * the background. The requester is chosen by API level, the result comes back through a
 * PermissionCallback, and denial leads to either a toast or a notice dialog.
 */
package app.media.adapter

import android.os.Build
import android.view.View
import permission.dialog.PermissionNoticeDialog
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.LowApiPermissionRequester
import app.obtedor.util.PermissionCallback
import app.obtedor.util.PermissionConstants
import app.obtedor.util.PermissionRequester
import app.ui.toast.task.ToastUtil
import com.valdanor.core.log.Logger
import com.valdanor.tormero.media.R
import com.valdanor.tormero.media.browser.MediaBrowserActivity
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoragePermissionClickListener(val activity: MediaBrowserActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.i("RuntimePermissionHelper", " RuntimePermissionHelper  activity = $activity")
        // API 23 (M) and newer use FragmentPermissionRequester; older versions use
        // LowApiPermissionRequester.
        val requester: PermissionRequester = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FragmentPermissionRequester(activity)
        } else {
            LowApiPermissionRequester()
        }
        val callback = object: PermissionCallback {
            override fun onPermissionResult(
                requestCode: Int,
                grant: Boolean,
                showSetting: Boolean
            ) {
                if(grant) {
                    // The item to save is the one at activity.lastIndex, which the scroll listener
                    // keeps current; a null list or out-of-range index saves nothing.
                    val data = activity.mediaList?.let { it.getOrNull(activity.lastIndex) }
                    data?.sourceUrl?.let {
                        // Scope on the dispatcher, given its own job unless the context already holds one
                        val job = CoroutineScope(Dispatchers.IO).launch { activity.saveImg(it) }
                        // The job is added to activity.jobs so the activity holds on to every save
                        // it started.
                        activity.jobs.add(job)
                    }
                } else {
                    // showSetting true gets only a toast; otherwise a permission notice dialog is
                    // shown.
                    if (showSetting) {
                        ToastUtil.showToast(activity.getString(R.string.permission_setting_no_external_permission))
                    } else {
                        PermissionNoticeDialog.showPermissionDialog(
                            activity, activity.supportFragmentManager,
                            R.string.permission_setting_no_external_permission
                        )
                    }
                }
            }
        }
        Logger.i("RuntimePermissionHelper", "callback  permissionResultCallback = $callback")
        // A copy of the shared storagePermissions array is spread into the request.
        val permissions = PermissionConstants.storagePermissions.copyOf()
        Logger.i("RuntimePermissionHelper", "requestPermission  = " + Arrays.toString(permissions))
        Logger.i("RuntimePermissionHelper", "callback  requestPermission  = " + Arrays.toString(permissions))
        requester.requestPermissions(1000, callback, *permissions)
    }
}

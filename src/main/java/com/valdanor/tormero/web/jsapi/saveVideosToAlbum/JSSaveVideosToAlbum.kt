/*
 * Handles a JS request to save videos to the system album. It collects URLs, asks for storage
 * permissions, saves the videos on the fragment's lifecycle scope and answers through the
 * callback. A request with no usable URL gets false with a null body. A successful save gets true
 * with result SUCCESS. Every failure is reported through sendResult, which sends false with a
 * result code.
 */
package com.valdanor.tormero.web.jsapi.saveVideosToAlbum

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import app.jsapi.bridge.JsApiHandler
import app.jsapi.bridge.JsApiHandlerCallback
import app.jsapi.bridge.JsEnvironment
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.LowApiPermissionRequester
import app.obtedor.util.PermissionCallback
import app.obtedor.util.PermissionConstants
import app.obtedor.util.PermissionRequester
import permission.dialog.PermissionSettingClickListener
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common.util.VideoUtils
import com.valdanor.tormero.permission_setting.R
import com.valdanor.tormero.protocol.response.JSApiSaveImagesToAlbumResp
import com.valdanor.tormero.uikit.widget.dialog.impl.StandardAlertDialog
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * @Description: 保存视频到系统相册
 */
class JSSaveVideosToAlbum : JsApiHandler() {

    override fun handle(context: JsEnvironment, request: JSONObject, callback: JsApiHandlerCallback) {

        // Input {"videoUrls":["a",""]} yields ["a"], because empty strings are skipped. A missing
        // array leaves the list empty.
        val requestMedia = mutableListOf<String>()
        val videos = request.optJSONArray("videoUrls")
        if (videos != null) {
            for (i in 0 until videos.length()) {
                val item = videos.getString(i)
                if (item?.isNotEmpty() == true) {
                    requestMedia.add(item)
                }
            }
        }

        // Returns before any permission request, so no dialog is shown.
        if (requestMedia.isEmpty()) {
            callback.sendResponse(false, null)
            return
        }

        val fragment = context.fragment
        // The lifecycle coroutine scope is cancelled when the fragment's lifecycle is destroyed,
        // so no permission request starts after that.
        fragment.lifecycle.coroutineScope.launch(Dispatchers.Main) {
            Logger.i("RuntimePermissionHelper", "RuntimePermissionHelper  fragment= $fragment")
            // From API level M runtime permissions are requested through the fragment. Below that,
            // LowApiPermissionRequester is used, since those versions grant permissions at install
            // time.
            val requester: PermissionRequester = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FragmentPermissionRequester(fragment)
            } else {
                LowApiPermissionRequester()
            }

            val permissionResultCallback: PermissionCallback = object : PermissionCallback {
                override fun onPermissionResult(requestId: Int, granted: Boolean, deniedForever: Boolean) {
                    if (granted) {
                        // The save runs in a new coroutine on the same scope because
                        // onPermissionResult itself is a plain callback.
                        fragment.lifecycle.coroutineScope.launch(Dispatchers.Main) {
                            val context = fragment.requireContext()
                            val finish = VideoUtils.saveVideoList(requestMedia, context)
                            // If the fragment is no longer active once saving ends, no response is
                            // sent at all.
                            if (!CommandCommands.isFragmentActive(fragment)) return@launch

                            Logger.i("JSSaveVideosToAlbum", "finish save $finish")
                            if (finish) {
                                val response = JSONObject()
                                response.put("result", JSApiSaveImagesToAlbumResp.SUCCESS)
                                callback.sendResponse(true, response)
                            } else {
                                sendResult(JSApiSaveImagesToAlbumResp.DOWNLOAD_FAILED, callback)
                            }
                        }
                    } else {
                        // Both branches report PERMISSION_FAILED. Only the branch where permission
                        // was not denied forever also shows a dialog that opens the app's
                        // settings.
                        if (deniedForever) {
                            sendResult(JSApiSaveImagesToAlbumResp.PERMISSION_FAILED, callback)
                        } else {
                            sendResult(JSApiSaveImagesToAlbumResp.PERMISSION_FAILED, callback)
                            // requireContext throws if the fragment is no longer attached when the
                            // result arrives.
                            val context = fragment.requireContext()
                            StandardAlertDialog.Builder(context) // 打开应用的详情设置，修改权限
                                    .setPositiveButton(R.string.ui_setting, PermissionSettingClickListener(context))
                                    .setCancelButton(R.string.ui_cancel, null)
                                    .setTitle(com.valdanor.tormero.web.R.string.permission_setting_no_external_permission)
                                    .show(fragment.childFragmentManager)
                        }
                    }
                }
            }
            Logger.i("RuntimePermissionHelper", "callback  permissionResultCallback = $permissionResultCallback")
            // The permission array is spread into the varargs of requestPermissions.
            val requestPermission = PermissionConstants.storagePermissions
            Logger.i("RuntimePermissionHelper", "requestPermission  = " + requestPermission.contentToString())
            Logger.i("RuntimePermissionHelper", "callback  requestPermission  = ${requestPermission.contentToString()}")
            // Request id 1000 comes back as requestId, which onPermissionResult does not read.
            requester.requestPermissions(1000, permissionResultCallback, *requestPermission)
        }
    }

    companion object {
        /**
         * Always sends false with a body such as {"result": code}, where code is one of the
         * JSApiSaveImagesToAlbumResp values.
         */
        fun sendResult(result: Int, callback: JsApiHandlerCallback) {
            val response = JSONObject()
            response.put("result", result)
            callback.sendResponse(false, response)
        }
    }
}

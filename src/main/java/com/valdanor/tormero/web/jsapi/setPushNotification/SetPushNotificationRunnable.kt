/*
 * Opens the system notification settings and then reports to the JS caller whether notifications
 * are enabled once the user comes back. run opens the settings screen first, then registers a
 * lifecycle observer on the same activity. The observer ignores the first resume, reads the
 * notification state on the next resume, sends it through the callback and unregisters itself.
 */
package com.valdanor.tormero.web.jsapi.setPushNotification

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.jsapi.bridge.JsApiCallback
import permission.setting.PermissionSettingNavigator
import app.obtedor.util.PapmUtils
import com.valdanor.tormero.permission_setting.SettingType
import com.valdanor.tormero.protocol.response.JSApiPushNotificationResp

class SetPushNotificationRunnable(private val activity: FragmentActivity,
    private val callback: JsApiCallback
    ): Runnable {


    override fun run() {
        PermissionSettingNavigator.SingletonHolder.instance.openSetting(activity, SettingType.NOTIFICATION_SETTING)
        // addObserver replays lifecycle events up to the current state, so an already resumed
        // activity gets an immediate onResume before the user has left for settings.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver{
            // the first resume after registering is ignored
            private var skipFirstResume = true

            override fun onResume(owner: LifecycleOwner) {
                if (skipFirstResume) {
                    skipFirstResume = false
                    return
                }
                // If the owner is not a FragmentActivity, the failure callback is sent and the
                // observer stays registered, so it fires again on later resumes.
                val ctx = owner as? FragmentActivity
                val response = JSApiPushNotificationResp()
                if(ctx != null) {
                    response.result = PapmUtils.isNotificationEnabled(ctx)
                    callback.onCallback(response, true)
                    ctx.lifecycle.removeObserver(this)
                } else {
                    callback.onCallback(response, false)
                }
            }
        })
    }
}

/*
 * Opens the notification settings page through the PermissionSettingNavigator singleton, using the
 * dialog's context. It then dismisses the dialog by a call that does not fail if state was already
 * saved while settings opened.
 */
package app.message.push.dialog

import android.view.View
import com.valdanor.tormero.message.ui.widget.PushNotificationDialog
import com.valdanor.tormero.permission_setting.SettingType
import permission.setting.PermissionSettingNavigator

/**
 * 打开通知设置页按钮的点击监听器
 */
class OpenSettingsClickListener(val dialog: PushNotificationDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        PermissionSettingNavigator.SingletonHolder.instance.openSetting(dialog.context, SettingType.NOTIFICATION_SETTING)
        dialog.dismissAllowingStateLoss()
    }
}

/*
 * Closes the PushNotificationDialog it was built with whenever the attached view is clicked.
 */
package app.message.push.dialog

import android.view.View
import com.valdanor.tormero.message.ui.widget.PushNotificationDialog

/**
 * 关闭按钮点击监听器
 */
class DismissClickListener(val dialog: PushNotificationDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}

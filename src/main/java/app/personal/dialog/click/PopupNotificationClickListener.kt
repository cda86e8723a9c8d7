/*
 * On click, sends RESULT_OK to the dialog's target fragment with the current time in milliseconds
 * under "lastConfirmPopupTime", then dismisses the dialog; with no target fragment it only
 * dismisses.
 */
package app.personal.dialog.click

import android.app.Activity
import android.content.Intent
import android.view.View
import com.valdanor.tormero.personal.ui.widget.PopupNotificationDialog

class PopupNotificationClickListener(private val dialog: PopupNotificationDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.targetFragment?.onActivityResult(dialog.targetRequestCode, Activity.RESULT_OK,
            Intent().apply {
                putExtra("lastConfirmPopupTime", System.currentTimeMillis())
            })
        dialog.dismiss()
    }
}

/*
 * Logs a cancel tap, passes the dialog's cancelBtn (not the tapped view) to its cancelListener if
 * set, then dismisses only when cancelable.
 */
package app.dialog.click

import android.view.View
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.dialog.StandardDialog

class CancelClickListener(val dialog: StandardDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.i("TextDialog-" + dialog.tag, "onClickCancelBtn")
        dialog.cancelListener?.onClick(dialog.cancelBtn)

        if (dialog.isCancelable) {
            dialog.dismissAllowingStateLoss()
        }
    }
}

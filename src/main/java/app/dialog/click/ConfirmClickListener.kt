/*
 * Logs a confirm tap, passes the dialog's confirmBtn (not the tapped view) to its confirmListener
 * if set, then dismisses only when cancelable.
 */
package app.dialog.click

import android.view.View
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.dialog.StandardDialog

class ConfirmClickListener(val dialog: StandardDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.i("TextDialog-" + dialog.tag, "onClickConfirmBtn")
        dialog.confirmListener?.onClick(dialog.confirmBtn)

        if (dialog.isCancelable) {
            dialog.dismissAllowingStateLoss()
        }
    }
}

/*
 * Forwards a click to the dialog's positive listener, if set, as BUTTON_POSITIVE, then dismisses
 * the dialog only when it is cancelable.
 */
package app.ui.dialog.listener

import android.content.DialogInterface
import android.view.View

import com.valdanor.tormero.uikit.widget.dialog.impl.StandardAlertDialog

class PositiveButtonListener(val dialog: StandardAlertDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    dialog.positiveListener?.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE)
    if (dialog.isCancelable) {
      dialog.dismissAllowingStateLoss()
    }
  }
}

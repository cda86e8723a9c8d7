/*
 * Forwards a click to the dialog's neutral listener, if set, as BUTTON_NEUTRAL, then dismisses the
 * dialog only when it is cancelable.
 */
package app.ui.dialog.listener

import android.content.DialogInterface
import android.view.View

import com.valdanor.tormero.uikit.widget.dialog.impl.StandardAlertDialog

class NeutralButtonListener(val dialog: StandardAlertDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    dialog.neutralListener?.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEUTRAL)
    if (dialog.isCancelable) {
      dialog.dismissAllowingStateLoss()
    }
  }
}

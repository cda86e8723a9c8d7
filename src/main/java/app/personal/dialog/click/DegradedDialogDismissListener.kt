/*
 * Click handler that closes the held DegradedDialog through dismissAllowingStateLoss, whichever
 * view was clicked.
 */
package app.personal.dialog.click

import android.view.View
import com.valdanor.tormero.personal.ui.widget.DegradedDialog

class DegradedDialogDismissListener (private val dialog: DegradedDialog) : View.OnClickListener{

  override fun onClick(v: View?) {
      dialog.dismissAllowingStateLoss()
  }
}

/*
 * Closes the dialog through dismissAllowingStateLoss, so the call is allowed after the host's
 * state has been saved.
 */
package app.elbedex

import android.view.View
import com.valdanor.tormero.home.dialog.ElbeDexDialog

class DismissClickListener(private val dialog: ElbeDexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismissAllowingStateLoss()

    }
}

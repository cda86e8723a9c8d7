/*
 * Closes the praise dialog after calling onPair(2, 0) on MainActivity, whose cast fails if the
 * dialog sits in another activity.
 */
package app.splash.ui.listeners

import android.view.View
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.PersonUserPraiseDialog

class PraiseCloseClickListener(private val dialog: PersonUserPraiseDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        (dialog.activity as MainActivity).onPair(2, 0)
        dialog.dismissAllowingStateLoss()
    }
}

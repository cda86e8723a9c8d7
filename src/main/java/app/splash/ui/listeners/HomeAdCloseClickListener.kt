/*
 * Closes the home ad dialog when its close control is tapped, without recording any event.
 */
package app.splash.ui.listeners

import android.view.View
import com.valdanor.tormero.ui.widget.HomeAdDialog

class HomeAdCloseClickListener(private val dialog: HomeAdDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
    }
}

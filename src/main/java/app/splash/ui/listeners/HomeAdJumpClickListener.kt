/*
 * Handles taps on the home ad: it closes the dialog and, when the dialog has a jump URL, routes
 * there.
 */
package app.splash.ui.listeners

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.ui.widget.HomeAdDialog

class HomeAdJumpClickListener(private val dialog: HomeAdDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
        val jumpUrl: String = dialog.jumpUrl
        // A blank or whitespace-only URL only closes the dialog; dismissal has already happened,
        // so routing starts after the dialog closes.
        if (!jumpUrl.isBlank()) {
            (PlaybackStateCompatApi21.buildRouter(dialog.jumpUrl) as RealRouter).go(dialog)
        }
    }
}

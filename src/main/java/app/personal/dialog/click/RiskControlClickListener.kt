/*
 * On click, routes to the risk-control center page, whose URL is UrlConfigDelegate.baseUrl plus a
 * fixed relative path, using the dialog's context, then dismisses the dialog allowing state loss.
 */
package app.personal.dialog.click

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.widget.DegradedDialog
import android.support.v4.media.session.PlaybackStateCompatApi21

/**
 * 查看风控中心的点击监听
 */
class RiskControlClickListener(private val dialog: DegradedDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        (PlaybackStateCompatApi21.buildRouter(UrlConfigDelegate.baseUrl + "mobile/app-risk-control-center.html") as RealRouter).go(dialog.context)
        dialog.dismissAllowingStateLoss()
    }
}

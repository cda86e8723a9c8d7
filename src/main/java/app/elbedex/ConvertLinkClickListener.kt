/*
 * Handles a click on the dialog's convert-link button. It sends a click event with the dialog's
 * page ids, opens the gateway's convert-link page with autoClipboard=1, and then dismisses the
 * dialog.
 */
package app.elbedex

import android.view.View
import com.valdanor.tormero.home.dialog.ElbeDexDialog
import com.valdanor.pinduoduo.event.EventBuilder
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import android.support.v4.media.session.PlaybackStateCompatApi21

class ConvertLinkClickListener(private val dialog: ElbeDexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.apply {
            val track = track
            // A missing track still sends the event, with empty page ids.
            val pageSn = track?.pageSn ?: ""
            val pageId = track?.pageId ?: ""

            EventBuilder().apply {
                params["op"] = "click"
                append("page_id", pageId)
                append("page_sn", pageSn)
                elSn(5557891)
            }.send()

            // The check for "?" picks the separator; a gateway with no query yields
            // "...mobile/convert-link.html?autoClipboard=1".
            val url = "${UrlConfigDelegate.delegate.gatewayIps}mobile/convert-link.html".let {
                if (it.contains("?")) {
                    "$it&autoClipboard=1"
                } else {
                    "$it?autoClipboard=1"
                }
            }
            (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(context)
            dismissAllowingStateLoss()
        }
    }
}

/*
 * Handles a click on the goods-link button. It sends a click event carrying the dialog's page ids
 * (empty when track is null), routes to result.link, and dismisses the dialog once routing has
 * been started.
 */
package app.elbedex

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.home.dialog.ElbeDexDialog
import com.valdanor.tormero.network.protocol.auth.ClipboardResp
import com.valdanor.pinduoduo.event.EventBuilder

class GoodsLinkClickListener(
    private val dialog: ElbeDexDialog,
    private val result: ClipboardResp.Result
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.apply {
            val track = track
            val pageSn = track?.pageSn ?: ""
            val pageId = track?.pageId ?: ""

            EventBuilder().apply {
                params["op"] = "click"
                append("page_id", pageId)
                append("page_sn", pageSn)
                elSn(5557890)
            }.send()

            (PlaybackStateCompatApi21.buildRouter(result.link) as RealRouter).go(context)
            dismissAllowingStateLoss()
        }
    }
}

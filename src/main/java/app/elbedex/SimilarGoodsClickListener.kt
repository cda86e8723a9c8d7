/*
 * Handles a click on the similar-goods button. It sends a click event with the dialog's page ids,
 * opens the gateway's similar-goods page keyed by the result's goodsSign, and then dismisses the
 * dialog.
 */
package app.elbedex

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import com.valdanor.tormero.home.dialog.ElbeDexDialog
import com.valdanor.tormero.network.protocol.auth.ClipboardResp
import com.valdanor.pinduoduo.event.EventBuilder

class SimilarGoodsClickListener(
    private val dialog: ElbeDexDialog,
    private val result: ClipboardResp.Result
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.apply {
            val track = track
            val pageSn = track?.pageSn ?: ""
            // A null track sends empty page ids instead of skipping the event.
            val pageId = track?.pageId ?: ""

            EventBuilder().apply {
                params["op"] = "click"
                append("page_id", pageId)
                append("page_sn", pageSn)
                elSn(5557876)
            }.send()

            // goodsSign fills the s parameter, so "abc" gives the gateway prefix followed by
            // "mobile/app-goods-similar.html?s=abc".
            val url = UrlConfigDelegate.delegate.gatewayIps + String.format(
                "mobile/app-goods-similar.html?s=%s",
                result.goodsSign
            )
            (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(context)
            dismissAllowingStateLoss()
        }
    }
}

/*
 * Turns a banner selection into a route navigation or a toast, using the info item at the selected
 * position. Exposure callbacks do nothing.
 */
package app.home.category.adapter

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.route.target.RealRouter
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import com.valdanor.tormero.uikit.widget.banner.BannerView
import com.valdanor.pinduoduo.tracker.ImStrings

class BannerItemListener(
    private val holder: BannerViewHolder,
    private val items: List<QueryLabelInfoResp.Result.Info>
) : BannerView.BannerListener {

    override fun onBannerSelected(position: Int) {
        // position must be a valid index into items, otherwise this throws.
        val item = items[position]
        val router = item.router
        if (router.isNullOrBlank()) {
            // A null or blank router means the item has no target, so the item's extraMsg is
            // shown, or the generic retry message when that is blank too.
            ToastUtil.showToast(
                item.extraMsg.takeIf { !it.isNullOrBlank() }
                    ?: ImStrings.getString(R.string.network_error_retry_later)
            )
        } else {
            holder.itemView.context.let { ctx -> (PlaybackStateCompatApi21.buildRouter(router) as RealRouter).go(ctx) }
        }
    }

    override fun onBannerExposed(position: Int) {
    }
}

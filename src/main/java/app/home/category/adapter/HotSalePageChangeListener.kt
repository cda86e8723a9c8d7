/*
 * Reports impressions for the hot sale pager. When page p is selected, it sends two events, for
 * the goods at indexes 2p and 2p+1, and it does this once per page per holder.
 */
package app.home.category.adapter

import androidx.viewpager2.widget.ViewPager2
import com.valdanor.core.log.Logger
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import impr.PageEventBuilder

class HotSalePageChangeListener(
    private val host: HotSaleViewHolder
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // Builds the holder's tracker on first use, which also makes getTrackUtil usable for the
        // holder's goods click handling.
        if (host.trackUtil == null) {
            host.trackUtil = PageEventBuilder(host.itemView.context as? BaseActivity)
        }
        // Page 0 is already in exposedIndexes, so selecting it sends nothing. Selecting page 3
        // sends goods_idx 6 and 7 and then marks page 3 as reported.
        if (!host.exposedIndexes.contains(position)) {
            host.getTrackUtil().buildImprEvent().apply {
                setPageElSn(4265080)
                put("goods_idx", (2 * position).toString())
                put("tack_info", host.goods[2 * position].trackInfo)
                send()
            }
            Logger.d(
                "FeedAdapter",
                "TYPE_CHANNEL_HOT_SALE_LIST impr: goods_idx=%d",
                2 * position
            )
            host.getTrackUtil().buildImprEvent().apply {
                setPageElSn(4265080)
                put("goods_idx", (2 * position + 1).toString())
                put("tack_info", host.goods[2 * position + 1].trackInfo)
                send()
            }
            host.exposedIndexes.add(position)
            Logger.d(
                "FeedAdapter",
                "TYPE_CHANNEL_HOT_SALE_LIST impr: goods_idx=%d",
                2 * position + 1
            )
        }
    }
}

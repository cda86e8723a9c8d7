/*
 * Row holder for a channel of hot goods that reports each goods position as an impression the
 * first time it becomes visible. Visibility callbacks drive it. The tracker is built lazily on the
 * first visible callback, and exposedIndexes remembers the positions already reported for the life
 * of this holder. Showing position 2, hiding it and showing it again sends one event.
 */
package app.home.category.adapter

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import impr.ItemVisibilityListener
import impr.PageEventBuilder

class FeedChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemVisibilityListener {
    /**
     * Bundles a channel config with its goods list so both travel together, as
     * ChannelDataClickListener passes them.
     */
    class FeedChannelData {
        var config: QueryChannelConfigResp.Result.Config? = null
        var goods: List<GoodsInfo> = arrayListOf<GoodsInfo>()
    }

    /**
     * The impression code reads this list, and the position from onVisibilityChanged indexes into
     * it, so it must be filled before items become visible.
     */
    var goods: List<GoodsInfo> = arrayListOf<GoodsInfo>()
    val titleLayout: LinearLayout = itemView.findViewById(R.id.ll_channel_title)
    val showMoreText: TextView = itemView.findViewById(R.id.tv_channel_show_more)
    val channelRecycler: RecyclerView = itemView.findViewById(R.id.rv_hot_goods_channel)
    private lateinit var trackUtil: PageEventBuilder
    private val exposedIndexes = mutableSetOf<Int>()

    override fun onVisibilityChanged(visible: Boolean, position: Int) {
        if (visible) {
            if (!::trackUtil.isInitialized) trackUtil = PageEventBuilder(itemView.context as? BaseActivity)
            if (!exposedIndexes.contains(position)) {
                trackUtil.buildImprEvent().apply {
                    setPageElSn(4265077)
                    put("goods_idx", position.toString())
                    put("tack_info", goods[position].trackInfo)
                    send()
                }
                exposedIndexes.add(position)
                Logger.d("FeedAdapter", "TYPE_CHANNEL_HOT_GOODS impr: goods_idx=%d", position)
            }
        }
    }
}

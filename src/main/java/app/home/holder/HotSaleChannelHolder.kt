/*
 * Inflates the hot-sale channel row without attaching it to parent and fills it with two
 * TopSaleGoodsViewHolder items, first then second, in that order.
 */
package app.home.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.goods.adapter.TopSaleGoodsViewHolder
import com.valdanor.tormero.home.R

class HotSaleChannelHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) {
    val root: LinearLayout
    val firstItem: TopSaleGoodsViewHolder
    val secondItem: TopSaleGoodsViewHolder
    init {
        // The layout's root must be a LinearLayout or this cast throws.
        root = layoutInflater.inflate(R.layout.home_feed_adapter_hot_sale_list_channel_item, parent, false) as LinearLayout
        firstItem = TopSaleGoodsViewHolder.create(root, layoutInflater)
        secondItem = TopSaleGoodsViewHolder.create(root, layoutInflater)
        root.addView(firstItem.itemView)
        root.addView(secondItem.itemView)
    }
}

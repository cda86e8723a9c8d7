/*
 * Holds the views of one single-column goods item, each looked up by id once when the holder is
 * created. Many of its ids are the same ones SaleGoodsViewHolder reads. This holder adds a market
 * tag container and has no sales text.
 */
package app.goods.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.common_widget.R

class SingleGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.common_widget_single_goods_image)
    val goodsName: TextView = itemView.findViewById(R.id.common_widget_single_goods_name)
    val marketTagContainer: LinearLayout =
        itemView.findViewById(R.id.common_widget_single_goods_market_tag_container)
    val priceTagContainer: LinearLayout =
        itemView.findViewById(R.id.common_widget_single_goods_price_tag_container)
    val pricePre: TextView = itemView.findViewById(R.id.common_widget_single_goods_price_pre)
    val price: TextView = itemView.findViewById(R.id.common_widget_single_goods_price)
    val normalPrice: TextView =
        itemView.findViewById(R.id.common_widget_single_goods_normal_price)
    /**
     * SingleGoodsEarnClickListener gives this view to the callback for EARN_BTN taps. Its id
     * differs from the earn container id in the sale holder.
     */
    val earnContainer: View =
        itemView.findViewById(R.id.common_widget_single_goods_earn_container)
    val earnPrice: TextView = itemView.findViewById(R.id.common_widget_single_goods_earn_price)
    /**
     * As in the sale holder, the divider and favorite views are only exposed here, and nothing in
     * this class sets their state.
     */
    val divider: View = itemView.findViewById(R.id.common_widget_iv_goods_divider)
    val favoriteContainer: View =
        itemView.findViewById(R.id.common_widget_single_goods_favorite_container)
    val favoriteIcon: View = itemView.findViewById(R.id.common_widget_single_goods_favorite_icon)
    val favoriteText: TextView = itemView.findViewById(R.id.common_widget_single_goods_favorite_text)
}

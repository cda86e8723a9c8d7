/*
 * Holds the views of one sale goods item, each looked up by id once when the holder is created. It
 * reads many of the same single-goods ids as SingleGoodsViewHolder, but it has its own earn ids
 * and a sales text instead of a market tag container.
 */
package app.goods.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.common_widget.R

class SaleGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.common_widget_single_goods_image)
    val goodsName: TextView = itemView.findViewById(R.id.common_widget_single_goods_name)
    val sales: TextView = itemView.findViewById(R.id.common_widget_single_goods_sales)
    val priceTagContainer: LinearLayout =
        itemView.findViewById(R.id.common_widget_single_goods_price_tag_container)
    val pricePre: TextView = itemView.findViewById(R.id.common_widget_single_goods_price_pre)
    val price: TextView = itemView.findViewById(R.id.common_widget_single_goods_price)
    val normalPrice: TextView =
        itemView.findViewById(R.id.common_widget_single_goods_normal_price)
    /**
     * SaleGoodsEarnClickListener hands this view to the callback as the view for EARN_BTN taps.
     */
    val earnContainer: View =
        itemView.findViewById(R.id.common_widget_single_sale_goods_earn_container)
    val earnPrice: TextView = itemView.findViewById(R.id.common_widget_single_sale_goods_earn_price)
    /**
     * The divider and favorite views are only exposed here; nothing in the holder sets their
     * state.
     */
    val divider: View = itemView.findViewById(R.id.common_widget_iv_goods_divider)
    val favoriteContainer: View =
        itemView.findViewById(R.id.common_widget_single_goods_favorite_container)
    val favoriteIcon: View = itemView.findViewById(R.id.common_widget_single_goods_favorite_icon)
    val favoriteText: TextView = itemView.findViewById(R.id.common_widget_single_goods_favorite_text)
}

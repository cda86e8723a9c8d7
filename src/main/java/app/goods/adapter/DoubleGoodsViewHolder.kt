/*
 * Holds the views of one cell in the two-column goods list. Each view is looked up by id once,
 * when the holder is created, so binding can reuse it without searching again.
 */
package app.goods.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.common_widget.R

/**
 * 一行两排商品列表的每一项的ViewHolder
 */
class DoubleGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.common_widget_double_goods_image)
    val goodsName: TextView = itemView.findViewById(R.id.common_widget_double_goods_name)
    val goodsSales: TextView = itemView.findViewById(R.id.common_widget_double_goods_sales)
    val priceTagContainer: LinearLayout =
        itemView.findViewById(R.id.common_widget_double_goods_price_tag_container)
    val pricePre: TextView = itemView.findViewById(R.id.common_widget_double_goods_price_pre)
    val price: TextView = itemView.findViewById(R.id.common_widget_double_goods_price)
    val normalPrice: TextView = itemView.findViewById(R.id.common_widget_double_goods_normal_price)
    /**
     * DoubleGoodsEarnClickListener passes this view with its EARN_BTN callback, so it is the
     * region an earn tap reports.
     */
    val earnContainer: View = itemView.findViewById(R.id.common_widget_double_goods_earn_container)
    val earnPrice: TextView = itemView.findViewById(R.id.common_widget_double_goods_earn_price)
}

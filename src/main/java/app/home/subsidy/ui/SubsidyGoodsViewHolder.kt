/*
 * Holds the picture, name and price views of one row, looked up once when the holder is created so
 * that binding needs no further findViewById.
 */
package app.home.subsidy.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R

class SubsidyGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.home_dialog_subsidy_goods_image)
    val name: TextView = itemView.findViewById(R.id.home_dialog_subsidy_goods_name)
    val price: TextView = itemView.findViewById(R.id.home_dialog_subsidy_price)
}

package app.goods.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * FileName：PlaceholderViewHolder
 * Description : 占位 View 的 ViewHolder
 */
class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

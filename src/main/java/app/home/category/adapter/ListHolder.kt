/*
 * View holder that carries a goods option callback and a settable SubTabAdapter delegate for its
 * row.
 */
package app.home.category.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.goods.callback.GoodsOptionCallback
import app.search.adapter.SubTabAdapter

class ListHolder(view: View, val listener: GoodsOptionCallback?) : RecyclerView.ViewHolder(view) {
  val itemView: View = view
  var delegate: SubTabAdapter? = null
}

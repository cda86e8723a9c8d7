/*
 * Row holder for the search sort tabs. It looks up the tab texts and dividers once and, when a
 * manager is given, registers the row view with it at creation.
 */
package app.home.category.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.search.SearchTabManager
import com.valdanor.tormero.home.R

class SearchTabViewHolder(
    itemView: View,
    searchTabManager: SearchTabManager?
) : RecyclerView.ViewHolder(itemView) {
    val container: LinearLayout = itemView.findViewById(R.id.llContainer)
    val summaryText: TextView = itemView.findViewById(R.id.tvSummary)
    val feeScaleText: TextView = itemView.findViewById(R.id.tvFeeScale)
    val salesText: TextView = itemView.findViewById(R.id.tvSales)
    val priceAfterCouponText: TextView = itemView.findViewById(R.id.tvPriceAfterCoupon)
    val filterText: TextView = itemView.findViewById(R.id.tvFilter)
    val topDivider: View = itemView.findViewById(R.id.searchTabTopDivider)
    val bottomDivider: View = itemView.findViewById(R.id.searchTabBottomDivider)

    init {
        // Registration runs once per holder, at construction rather than on each bind. A null
        // manager skips it.
        searchTabManager?.addSearchTabView(itemView)
        // The summary tab starts in the selected state.
        summaryText.isSelected = true
    }
}

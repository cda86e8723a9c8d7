/*
 * Sizes cells in the rvList grid: items of view type 2 take one span, and every other type takes
 * two spans, a full row.
 */
package app.home.listener

import androidx.recyclerview.widget.GridLayoutManager
import com.valdanor.tormero.home.ui.SearchResultFragment

class SearchSpanSizeLookup(val observer: SearchResultsObserver) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (observer.fragment.searchFeedAdapter.getItemViewType(position) == 2) {
            1
        } else {
            2
        }
    }
}

/*
 * Holds the views and filter state of the search result filter popup. Besides the inputs, it keeps
 * a FilterTagAdapter whose selectedTags map records the chosen tags. FilterApplyListener reads
 * that map and rangeItems, and reset clears both along with the inputs and the fragment's tvFilter
 * marker.
 */
package app.home.listener

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.adapter.FilterTagAdapter
import app.ui.popup.DimPopupWindow
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq

/**
 * 搜索结果筛选
 */
class SearchFilterPanel(val fragment: SearchResultFragment) {

    var popupWindow: DimPopupWindow? = null
    lateinit var hasCouponView: TextView
    lateinit var lowestPriceInput: EditText
    lateinit var highestPriceInput: EditText
    lateinit var lowestFeeScaleInput: EditText
    lateinit var highestFeeScaleInput: EditText
    lateinit var lowestFeeInput: EditText
    lateinit var resetView: TextView
    lateinit var finishView: TextView
    lateinit var recommendList: RecyclerView
    lateinit var recommendTitleView: TextView
    /**
     * Must be assigned before reset or apply runs, as both read selectedTags.
     */
    lateinit var filterAdapter: FilterTagAdapter

    val rangeItems = arrayListOf<QueryGoodsListReq.RangeItem>()

    /**
     * Tags are not counted: only range items or a selected coupon view make this true.
     */
    fun isFilterActive(): Boolean {
        return rangeItems.isNotEmpty() || hasCouponView.isSelected
    }

    fun reset() {
        fragment.page = 1
        hasCouponView.isSelected = false
        lowestPriceInput.setText("")
        highestPriceInput.setText("")
        lowestFeeScaleInput.setText("")
        highestFeeScaleInput.setText("")
        lowestFeeInput.setText("")
        rangeItems.clear()
        fragment.requireView().findViewById<TextView>(R.id.tvFilter).isSelected = false
        // deselect the views of the chosen tags, then forget the choice
        for (entry in filterAdapter.selectedTags.entries) {
            // Entries with null tagIds keep their view's selected state, yet the clear below still
            // drops them.
            if (entry.value.tagIds != null) {
                entry.key.itemView.isSelected = false
            }
        }
        // Cleared after the loop, which still reads the entries.
        filterAdapter.selectedTags.clear()
    }
}

/*
 * Holds the views and filter state of the category filter popup, shared by its binder and its
 * listeners. SearchFilterBinder assigns the lateinit views, CategoryApplyListener rebuilds
 * rangeItems from them, and reset clears them.
 */
package app.home.listener

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.search.SearchTabManager
import app.ui.popup.DimPopupWindow
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq

/**
 * 全部分类的筛选
 */
class CategoryFilterPanel(val fragment: CategoryFragment, val searchTabManager: SearchTabManager) {

    var popupWindow: DimPopupWindow? = null
    /**
     * These lateinit views throw if they are read before SearchFilterBinder.onContentViewReady
     * assigns them.
     */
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

    val rangeItems = arrayListOf<QueryGoodsListReq.RangeItem>()

    /**
     * Clears the inputs, the ranges and the tab marker without reloading, so goods refresh only on
     * the next apply.
     */
    fun reset() {
        fragment.pageNumber = 1
        hasCouponView.isSelected = false
        lowestPriceInput.setText("")
        highestPriceInput.setText("")
        lowestFeeScaleInput.setText("")
        highestFeeScaleInput.setText("")
        lowestFeeInput.setText("")
        rangeItems.clear()
        searchTabManager.setFilterSelected(false)
    }

}

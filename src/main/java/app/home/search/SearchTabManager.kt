/*
 * Keeps every registered copy of the search sort tab bar in the same selection state and, on
 * scrolling, decides whether the CategoryFragment shows its own search tab. Constructing it
 * registers a SearchScrollListener, which calls handleCurrentVisibleItems on every scroll and
 * scroll-state change. That method finds the first visible adapter position, reads its view type
 * and compares it with 7, checking the tab holder's container offset when the type equals 7.
 * Selection methods loop over mSearchTabViewList, so a view follows later changes only once added.
 */
package app.home.search

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.home.category.adapter.SearchTabViewHolder
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

class SearchTabManager(
    val mCategoryFragment: CategoryFragment,
    val mRecyclerView: RecyclerView,
    val mSearchTabViewList: MutableList<View> = mutableListOf()
) {
    init {
        // Each instance adds one listener and none is removed here, so building two managers on
        // the same RecyclerView doubles the checks.
        mRecyclerView.addOnScrollListener(SearchScrollListener(this))
    }

    fun addSearchTabView(searchTabView: View) {
        mSearchTabViewList.add(searchTabView)
        val tvSummary = searchTabView.findViewById<TextView>(R.id.tvSummary)
        // A newly added view starts with tvSummary selected and follows any other choice only from
        // the next updateSortSelection call.
        tvSummary.setSelected(true)
    }

    /**
     * selected is one of the four sort view ids; num matters only for tvPriceAfterCoupon, where
     * odd shows the up arrow and even the down arrow, e.g. 3 gives up and 4 gives down. A negative
     * odd num leaves -1 and so shows the down arrow.
     */
    fun updateSortSelection(selected: Int, num: Int) {
        // Each view is reset first: all four sort labels unselected and the fee scale and sales
        // labels stripped of drawables.
        mSearchTabViewList.forEach {
            val tvSummary = it.findViewById<TextView>(R.id.tvSummary)
            tvSummary.setSelected(false)
            val tvFeeScale = it.findViewById<TextView>(R.id.tvFeeScale)
            tvFeeScale.setSelected(false)
            it.findViewById<TextView>(R.id.tvFeeScale)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            val tvSales = it.findViewById<TextView>(R.id.tvSales)
            tvSales.setSelected(false)
            it.findViewById<TextView>(R.id.tvSales)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            val tvPriceAfterCoupon = it.findViewById<TextView>(R.id.tvPriceAfterCoupon)
            tvPriceAfterCoupon.setSelected(false)
            // The unselected arrow is skipped when price is the choice because the branch below
            // sets the up or down arrow instead.
            if (selected != R.id.tvPriceAfterCoupon) {
                it.findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            CommandCommands.appContext,
                            R.drawable.home_ic_arrow_unselected
                        ),
                        null
                    )
                }
            }
            // An id outside these four leaves every sort label unselected.
            when (selected) {
                R.id.tvSummary -> it.findViewById<TextView>(R.id.tvSummary).setSelected(true)
                R.id.tvFeeScale -> it.findViewById<TextView>(R.id.tvFeeScale).setSelected(true)
                R.id.tvSales -> it.findViewById<TextView>(R.id.tvSales).setSelected(true)
                R.id.tvPriceAfterCoupon -> {
                    it.findViewById<TextView>(R.id.tvPriceAfterCoupon).setSelected(true)
                    if (num % 2 == 1) {
                        it.findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                            // This 4dp padding is set only here and stays after the label returns
                            // to the unselected arrow.
                            compoundDrawablePadding = ScreenUtil.dpToPx(4f)
                            setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(
                                    CommandCommands.appContext,
                                    R.drawable.home_ic_upper_arrow
                                ),
                                null
                            )
                        }
                    } else {
                        it.findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                            compoundDrawablePadding = ScreenUtil.dpToPx(4f)
                            setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(
                                    CommandCommands.appContext,
                                    R.drawable.home_ic_down_arrow
                                ),
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    fun setFilterSelected(selected: Boolean) {
        if (selected) {
            mSearchTabViewList.forEach {
                it.findViewById<TextView>(R.id.tvFilter).setSelected(true)
            }
        } else {
            mSearchTabViewList.forEach {
                it.findViewById<TextView>(R.id.tvFilter).setSelected(false)
            }
        }
    }

    fun handleCurrentVisibleItems(dy: Int) {
        // Each guard returns without changing the fragment's tab: hidden view, hidden ancestor, or
        // no part on screen.
        if(mRecyclerView.visibility!= View.VISIBLE){
            return
        }
        if(!mRecyclerView.isShown){
            return
        }
        val rect = Rect()
        val isShowOnScreen = mRecyclerView.getGlobalVisibleRect(rect)
        if(!isShowOnScreen){
            return
        }
        val manager = mRecyclerView.layoutManager
        if(manager == null){
            Logger.d("SearchTabManager", "handleCurrentVisibleItems manager is null")
            return
        }
        // Holds first and last visible positions; only the first is read below.
        var visibleItems = IntArray(2)
        when (manager) {
            is GridLayoutManager -> {
                visibleItems[0] = manager.findFirstVisibleItemPosition()
                visibleItems[1] = manager.findLastVisibleItemPosition()
            }

            is LinearLayoutManager -> {
                visibleItems[0] = manager.findFirstVisibleItemPosition()
                visibleItems[1] = manager.findLastVisibleItemPosition()
            }

            is StaggeredGridLayoutManager -> {
                // Each span reports its own first and last position; the smallest first and
                // largest last are kept, e.g. firsts [5, 4] and lasts [9, 10] give [4, 10].
                visibleItems = IntArray(manager.spanCount)
                val visibleLastItems = IntArray(manager.spanCount)
                manager.findFirstVisibleItemPositions(visibleItems)
                manager.findLastVisibleItemPositions(visibleLastItems)
                var firstVisibleItemPosition = visibleItems[0]
                var lastVisibleItemPosition = visibleLastItems[0]
                for (i in 1 until manager.spanCount) {
                    if (firstVisibleItemPosition > visibleItems[i]) {
                        firstVisibleItemPosition = visibleItems[i]
                    }
                }
                for (i in 1 until manager.spanCount) {
                    if (lastVisibleItemPosition < visibleLastItems[i]) {
                        lastVisibleItemPosition = visibleLastItems[i]
                    }
                }
                visibleItems = intArrayOf(firstVisibleItemPosition, lastVisibleItemPosition)
            }

            else -> {
                // Other layout managers are logged and left without a decision.
                Logger.d("SearchTabManager", "handleCurrentVisibleItems manager=%s", manager.javaClass)
                return
            }
        }
        // A null adapter gives null and nothing changes; otherwise types above 7 show the
        // fragment's tab and types below 7 hide it.
        val viewType = mRecyclerView.adapter?.getItemViewType(visibleItems[0])
        if(viewType!=null){
            // 7 is the view type of the search tab item
            if(viewType > 7){
                mCategoryFragment.setSearchTabVisible(true)
            }else if(viewType < 7){
                mCategoryFragment.setSearchTabVisible(false)
            }else{
                // For type 7 the holder at the fragment's searchTabPosition decides: a container y
                // of exactly 0f hides the fragment's tab, any other value such as 12f or -0.5f
                // shows it, and if no such holder is laid out, nothing changes.
                val searchTabViewHolder = mRecyclerView.findViewHolderForAdapterPosition(mCategoryFragment.searchTabPosition)
                if(searchTabViewHolder!=null && searchTabViewHolder is SearchTabViewHolder){
                    if(searchTabViewHolder.container.y == 0f){
                        mCategoryFragment.setSearchTabVisible(false)
                    }else{
                        mCategoryFragment.setSearchTabVisible(true)
                    }
                }
            }
        }
    }
}

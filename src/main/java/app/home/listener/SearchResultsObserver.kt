/*
 * Reacts to a search result only while the fragment is on page 1, reshaping the first page's
 * screen. A missing or empty goods list shows either a phone-charge banner or one of two blank
 * pages, chosen by whether a filter is active. A non-empty list sets pageMode from searchTips. It
 * then picks a single-column list or a two-span grid for rvList and gives the search suggestions
 * to the feed adapter.
 */
package app.home.listener

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.search.suggestion.SuggestionDividerDecoration
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.uikit.widget.BlankPageView

class SearchResultsObserver(val fragment: SearchResultFragment) : Observer<QueryGoodsListResp.Result?> {

    override fun onChanged(result: QueryGoodsListResp.Result?) {
        // Later pages change nothing here, so the layout mode and blank states stay as the first
        // page's result left them.
        if (fragment.page == 1) {
            // A null result counts as empty, since isNullOrEmpty is true for a null list.
            if (result?.goodsList.isNullOrEmpty()) {
                val phoneChargeImage = result?.phoneChargeImage
                // The banner path needs all three conditions: a non-null result, isPhoneCharge
                // true and a non-empty image URL. If any fails, control falls to the blank-page
                // branch.
                if (result != null && result.isPhoneCharge &&
                    phoneChargeImage != null && phoneChargeImage.isNotEmpty()
                ) {

                    val imageUrl = result.phoneChargeImage

                    if (imageUrl == null || imageUrl.isEmpty()) {
                        return
                    }

                    // Glide.with(fragment) ties the image load to the fragment's lifecycle.
                    Glide.with(fragment).load(imageUrl).into(fragment.requireView().findViewById<ImageView>(R.id.app_search_third_image))

                    // With a null jump URL the banner gets no click listener and is display-only.
                    val phoneChargeJumpUrl = result.phoneChargeJumpUrl
                    if (phoneChargeJumpUrl != null) {
                        fragment.requireView().findViewById<ImageView>(R.id.app_search_third_image).setOnClickListener(
                            RouteClickListener(fragment, phoneChargeJumpUrl)
                        )
                    }
                    // Only the banner area stays visible; the tab row, the list and both blank
                    // pages are hidden.
                    fragment.requireView().findViewById<FrameLayout>(R.id.app_search_third_area).visibility = View.VISIBLE
                    fragment.requireView().findViewById<LinearLayout>(R.id.llTabCondition).visibility = View.GONE
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlList).visibility = View.GONE
                    fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoResult).visibility = View.GONE
                    fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoFilter).visibility = View.GONE
                } else {
                    // An active filter gets the no-filter blank page, otherwise the no-result
                    // page. The tab row stays visible in both cases.
                    if (fragment.popupFilterWrapper.isFilterActive()) {
                        fragment.requireView().findViewById<LinearLayout>(R.id.llTabCondition).visibility = View.VISIBLE
                        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlList).visibility = View.GONE
                        fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoResult).visibility = View.GONE
                        fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoFilter).visibility = View.VISIBLE
                    } else {
                        fragment.requireView().findViewById<LinearLayout>(R.id.llTabCondition).visibility = View.VISIBLE
                        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlList).visibility = View.GONE
                        fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoResult).visibility = View.VISIBLE
                        fragment.requireView().findViewById<BlankPageView>(R.id.bpvNoFilter).visibility = View.GONE
                    }
                }
            } else {

                val searchTips = result?.searchTips

                // Maps searchTips to pageMode: "no" gives 1, "less" gives 2, and any other value,
                // including null, gives 0. For example, a result with goods and searchTips "less"
                // gets mode 2 and a linear list.
                fragment.pageMode = when (searchTips) {
                    "no" -> {
                        1
                    }
                    "less" -> {
                        2
                    }
                    else -> {
                        0
                    }
                }

                // Modes 0 and 2 use a single-column LinearLayoutManager; only mode 1 gets the
                // grid.
                if (fragment.pageMode != 1) {
                    fragment.requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(fragment.requireActivity())
                    if (fragment.requireView().findViewById<RecyclerView>(R.id.rvList).itemDecorationCount > 0) {
                        for (i in 0 until fragment.requireView().findViewById<RecyclerView>(R.id.rvList).itemDecorationCount) {
                            fragment.requireView().findViewById<RecyclerView>(R.id.rvList).removeItemDecorationAt(i)
                        }
                    }
                } else {
                    // Two spans per row. SearchSpanSizeLookup gives view type 2 one span, so two
                    // such items share a row, and every other type takes the full width.
                    val gridLayoutManager = GridLayoutManager(fragment.requireActivity(), 2)

                    gridLayoutManager.spanSizeLookup = SearchSpanSizeLookup(this)
                    fragment.requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = gridLayoutManager
                    if (fragment.requireView().findViewById<RecyclerView>(R.id.rvList).itemDecorationCount > 0) {
                        for (i in 0 until fragment.requireView().findViewById<RecyclerView>(R.id.rvList).itemDecorationCount) {
                            fragment.requireView().findViewById<RecyclerView>(R.id.rvList).removeItemDecorationAt(i)
                        }
                    }
                    // Only the grid branch adds a SuggestionDividerDecoration; the linear branch
                    // adds none.
                    fragment.requireView().findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                        SuggestionDividerDecoration()
                    )
                }
                // Runs after both layout branches and passes the result's suggestions to the
                // adapter.
                fragment.searchFeedAdapter.searchTags = result?.searchSuggestions
            }
        }
    }
}

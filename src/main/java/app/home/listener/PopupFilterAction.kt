/*
 * Drives paging for the search result list by reporting loading from the view model's list state.
 * When more items are needed, it reloads goods with the current sort, coupon toggle and price
 * ranges, but only while filterList is set.
 */
package app.home.listener

import app.home.common.listener.EndlessScrollListener
import com.valdanor.tormero.home.ui.SearchResultFragment

class PopupFilterAction(val fragment: SearchResultFragment) : EndlessScrollListener() {
    /**
     * No list value yet counts as not loading.
     */
    override fun isLoading(): Boolean =
        fragment.viewModel.listLiveData.value?.isLoading ?: false

    override fun loadMore() {
        fragment.apply {
            if (filterList)
                refreshGoodsList(sortType, popupFilterWrapper.hasCouponView.isSelected, popupFilterWrapper.rangeItems)
        }
    }
}

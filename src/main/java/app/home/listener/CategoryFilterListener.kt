package app.home.listener

import app.home.common.listener.EndlessScrollListener
import com.valdanor.tormero.home.ui.CategoryFragment

class CategoryFilterListener(private val fragment: CategoryFragment) : EndlessScrollListener() {

    /**
     * Asks for the next page only while the list has more, so a scroll past the end fires no
     * request.
     */
    override fun loadMore() {
        if (fragment.hasMore) {
            fragment.loadGoods(
                fragment.optId,
                fragment.sortType,
                fragment.popupFilterWrapper.hasCouponView.isSelected,
                fragment.popupFilterWrapper.rangeItems)
        }
    }

    /**
     * Reports loading only when the progress value exists and is loading, so a null value lets
     * scrolling load more.
     */
    override fun isLoading(): Boolean {
        return fragment.viewModel.feedProgress.value?.isLoading == true
    }
}

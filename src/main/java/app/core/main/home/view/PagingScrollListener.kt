package app.core.main.home.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
/**
 * Asks a paged list for its next page when a scroll comes to rest on the list's last row.
 */
class PagingScrollListener(
    private val loadNextPage: () -> Unit,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    /**
     * It asks each time a scroll comes to rest on the last row, not on every frame. An empty list
     * never asks.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val count = layoutManager.itemCount
        if (newState == RecyclerView.SCROLL_STATE_IDLE && count > 0 &&
            layoutManager.findLastVisibleItemPosition() == count - 1
        ) {
            loadNextPage()
        }
    }
}

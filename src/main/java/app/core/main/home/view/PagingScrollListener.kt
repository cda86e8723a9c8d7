package app.core.main.home.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.ui.LoadMoreFragment

/**
 * Asks the load-more page for its next page when a scroll comes to rest on the list's last row.
 */
class PagingScrollListener(
    private val fragment: LoadMoreFragment,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val count = layoutManager.itemCount
        if (newState == RecyclerView.SCROLL_STATE_IDLE && count > 0 &&
            layoutManager.findLastVisibleItemPosition() == count - 1
        ) {
            fragment.loadNextPage()
        }
    }
}

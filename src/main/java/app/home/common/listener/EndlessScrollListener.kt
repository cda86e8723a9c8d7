/*
 * Starts paging in a RecyclerView: on each downward scroll while no load is running, it checks how
 * close the first visible position is to the unseen remainder and, if near, posts loadMore.
 * Subclasses supply loadMore and isLoading.
 */
package app.home.common.listener

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {
    private val loadMoreTask =
        object : Runnable {
            override fun run() {
                loadMore()
            }
        }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        if (dy > 0 && !isLoading()) {
            val layoutManager = recyclerView.layoutManager ?: return
            val childCount = recyclerView.childCount
            val totalItem = layoutManager.itemCount

            val pastVisibleItems: Int =
                when (layoutManager) {
                    is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
                    is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
                    is StaggeredGridLayoutManager -> layoutManager.findFirstVisibleItemPositions(null)[0]
                    else -> RecyclerView.NO_POSITION
                }
            if (pastVisibleItems == RecyclerView.NO_POSITION) {
                return
            }

            // Example: 50 items, 10 attached views and first visible position 36 gives 40 <= 41,
            // so a load is posted.
            if (totalItem - childCount <= pastVisibleItems + 5) {
                // Posting runs loadMore after the current scroll pass; the same Runnable can be
                // posted several times until isLoading turns true.
                recyclerView.post(loadMoreTask)
            }
        }
    }

    abstract fun loadMore()

    abstract fun isLoading(): Boolean
}

/*
 * Forwards RecyclerView scroll events to SearchTabManager so it re-evaluates whether the
 * fragment's search tab is shown.
 */
package app.home.search

import androidx.recyclerview.widget.RecyclerView

class SearchScrollListener(val tabManager: SearchTabManager): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // These are the three scroll states RecyclerView defines, so every state change triggers a
        // check, passing dy as 0.
        if(newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING){
            tabManager.handleCurrentVisibleItems(0)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        tabManager.handleCurrentVisibleItems(dy)
    }
}

/*
 * Keeps a GoTopButton's visibility current while a RecyclerView scrolls.
 */
package ui.gotop

import androidx.recyclerview.widget.RecyclerView

class GoTopScrollListener(
    val button: GoTopButton
) :  RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Settling to idle always re-evaluates visibility, whatever the timing.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            GoTopButton.updateVisibility(button)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val now = System.currentTimeMillis()
        // Throttles updates during scrolling to at least 100 ms after the previous update,
        // whichever path made it.
        if (now - button.lastShowTime >= 100) {
            GoTopButton.updateVisibility(button)
        }
    }
}

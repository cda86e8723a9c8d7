/*
 * Wraps a back-to-top view: clicking it runs the callback and hides the view. updateVisibility
 * asks the callback whether to show it and stamps lastShowTime, which GoTopScrollListener uses for
 * throttling.
 */
package ui.gotop

import android.view.View

class GoTopButton(
    val goTopView: View,
    val callback: GoTopCallback
) {
    var lastShowTime = 0L

    init {
        goTopView.setOnClickListener {
            callback.onGoTopClicked()
            goTopView.visibility = View.GONE
        }
    }

    companion object {
        fun updateVisibility(goTopButton: GoTopButton) {
            val showGoTop = goTopButton.callback.shouldShow()
            goTopButton.goTopView.visibility = if (showGoTop) View.VISIBLE else View.GONE
            goTopButton.lastShowTime = System.currentTimeMillis()
        }
    }
}

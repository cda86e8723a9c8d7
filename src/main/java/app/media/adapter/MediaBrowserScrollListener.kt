/*
 * Keeps the media browser's current page in sync while the list scrolls, updating the indicator,
 * save button and view-model count.
 */
package app.media.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.media.browser.MediaBrowserActivity

class MediaBrowserScrollListener(
    val activity: MediaBrowserActivity,
    val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstVisibleItemPosition =  layoutManager.findFirstVisibleItemPosition()
        // onScrolled fires many times per gesture, so work runs only when the first visible
        // position actually changes.
        if(activity.lastIndex == firstVisibleItemPosition) {
            return
        }

        activity.lastIndex = firstVisibleItemPosition
        activity.updateIndicator(firstVisibleItemPosition)
        activity.updateSaveVisibility(activity.lastIndex)
        activity.viewModel.count.value = activity.lastIndex

    }
}

/*
 * Shows or hides the search-history section from a LiveData of keywords. A null or empty list
 * hides both the history frame and the tag cloud. Otherwise both are shown and the fragment
 * renders the list as tags in the cloud.
 */
package app.home.listener

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchKeywordFragment
import com.valdanor.tormero.uikit.widget.TagViewGroup
import java.util.LinkedList

class HistoryObserver<T>(val fragment: SearchKeywordFragment) : Observer<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T) {
        // The cast to a nullable LinkedList lets a null value through, but a non-null value of
        // another list type throws ClassCastException.
        val list = t as LinkedList<String>?
        if (list.isNullOrEmpty()) {
            (fragment.findCachedViewById(R.id.flHistory) as FrameLayout).visibility = View.GONE
            (fragment.findCachedViewById(R.id.historyTagCloud) as TagViewGroup).visibility = View.GONE
        } else {
            (fragment.findCachedViewById(R.id.flHistory) as FrameLayout).visibility = View.VISIBLE
            (fragment.findCachedViewById(R.id.historyTagCloud) as TagViewGroup).visibility = View.VISIBLE
            (fragment.findCachedViewById(R.id.historyTagCloud) as TagViewGroup).let {
                fragment.renderTags(list, it)
            }
        }
    }
}

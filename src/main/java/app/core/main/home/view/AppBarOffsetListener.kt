package app.core.main.home.view

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.LoadMoreFragment

/**
 * While the load-more page's header picture shows, its back button is the white one; once the
 * header has scrolled away, the black one with the page title.
 */
class AppBarOffsetListener(private val fragment: LoadMoreFragment) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Offsets can arrive after the fragment's view is gone; then nothing changes.
        val view = fragment.view ?: return
        // verticalOffset runs from 0 down to -totalScrollRange. With a range of 300, an offset of
        // -300 is collapsed. A range of 0 never counts as collapsed.
        val collapsed = appBarLayout.totalScrollRange > 0 && -verticalOffset >= appBarLayout.totalScrollRange
        view.findViewById<View>(R.id.load_more_back_white).visibility = if (collapsed) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.load_more_back_black).visibility = if (collapsed) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.load_more_title).visibility = if (collapsed) View.VISIBLE else View.GONE
    }
}

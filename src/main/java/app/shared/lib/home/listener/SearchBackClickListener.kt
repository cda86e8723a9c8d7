package app.shared.lib.home.listener

import android.view.View
import com.valdanor.tormero.home.ui.SearchMainFragment

/**
 * The back button of the search results goes back to the keyword page.
 */
class SearchBackClickListener(val fragment: SearchMainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the mode of this fragment changes; no page is closed.
        fragment.showSearchKeywordMode()
    }
}

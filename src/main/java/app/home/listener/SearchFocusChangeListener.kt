/*
 * Moves the search screen into keyword mode when the input gains focus and hides the suggestions
 * when it loses focus.
 */
package app.home.listener

import android.view.View
import android.widget.FrameLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchMainFragment
import com.valdanor.tormero.uikit.widget.ClearEditText

class SearchFocusChangeListener(private val fragment: SearchMainFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            fragment.showSearchKeywordMode()
            // Suggestions are refreshed only for non-empty text. An empty box leaves the
            // suggestion fragment unchanged.
            fragment.requireView().findViewById<ClearEditText>(R.id.etSearch).text?.toString()?.also {
                if (it.isNotEmpty()) {
                    fragment.searchSuggestionFragment.updateKeyword(it)
                }
            }
        } else {
            // Losing focus hides the suggestion container whatever the input holds.
            fragment.requireView().findViewById<FrameLayout>(R.id.home_search_suggestion_container).visibility = View.GONE
        }
    }
}

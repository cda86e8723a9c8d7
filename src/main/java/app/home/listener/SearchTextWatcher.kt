/*
 * After each edit of the search box, updates the side button's label. While the box has focus, it
 * also drives the suggestion panel.
 */
package app.home.listener

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchMainFragment
import com.valdanor.tormero.uikit.widget.ClearEditText

class SearchTextWatcher(private val fragment: SearchMainFragment) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // Text that is blank, including whitespace only, labels the button cancel; any other text
        // labels it search. SearchCancelClickListener reads this label to decide its action.
        fragment.requireView().findViewById<TextView>(R.id.tvCancelOrSearch).setText(
            if (s == null || s.isBlank()) R.string.ui_cancel else R.string.home_search
        )
        if (fragment.requireView().findViewById<ClearEditText>(R.id.etSearch).hasFocus()) {
            // This check uses isNotEmpty, not isNotBlank, so whitespace-only text still updates
            // suggestions while the button reads cancel. Empty text hides the suggestion
            // container.
            if (s != null && s.isNotEmpty()) {
                fragment.searchSuggestionFragment.updateKeyword(s.toString())
            } else {
                fragment.requireView().findViewById<FrameLayout>(R.id.home_search_suggestion_container).visibility = View.GONE
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

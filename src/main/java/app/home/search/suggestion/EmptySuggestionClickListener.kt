package app.home.search.suggestion

import android.view.View
import app.home.common.listener.LoadCallback

/**
 * Tapping an empty-result suggestion sends its keyword to the parent fragment's onSearch.
 */
class EmptySuggestionClickListener(val holder: EmptySuggestionViewHolder, val keyword: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.fragment.let {
            (it.parentFragment as LoadCallback).onSearch(keyword)
        }
    }

}

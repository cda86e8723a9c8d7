/*
 * Starts a search through the adapter fragment's parent, which must implement LoadCallback; empty
 * keywords are ignored.
 */
package app.home.search.suggestion

import android.view.View
import app.home.common.listener.LoadCallback

class SuggestionClickListener(val adapter: SuggestionAdapter, val keyword: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.fragment.let {
            if (keyword.isNotEmpty()) {
                (it.parentFragment as LoadCallback).onSearch(keyword)
            }
        }
    }
}

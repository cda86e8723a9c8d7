package app.home.search.suggestion

import android.view.View
import com.valdanor.tormero.home.interfaces.SearchListener

/**
 * Tapping an empty-result suggestion sends its keyword to the parent fragment's onError.
 */
class EmptySuggestionClickListener(val holder: EmptySuggestionViewHolder, val keyword: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.fragment.let {
            (it.parentFragment as SearchListener).onError(keyword)
        }
    }

}

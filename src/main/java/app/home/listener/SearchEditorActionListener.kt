/*
 * Runs a search with the input's current text when the keyboard's search action fires.
 */
package app.home.listener

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchMainFragment
import com.valdanor.tormero.uikit.widget.ClearEditText

class SearchEditorActionListener(private val fragment: SearchMainFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.onSearch(fragment.requireView().findViewById<ClearEditText>(R.id.etSearch).text.toString())
        }
        // Returning true for every action, search or not, reports it as handled, so the editor
        // applies no default action handling.
        return true
    }
}

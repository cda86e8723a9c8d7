/*
 * Handles the one button beside the search box, whose current label decides what a tap does. When
 * the label is the cancel string, the soft keyboard is hidden and the activity finished. Otherwise
 * the search box's current text is passed to onSearch.
 */
package app.home.listener

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchMainFragment
import com.valdanor.tormero.uikit.widget.ClearEditText
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

class SearchCancelClickListener(private val fragment: SearchMainFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val button: TextView = fragment.requireView().findViewById(R.id.tvCancelOrSearch)
        // SearchTextWatcher sets this label: cancel while the input is blank, search otherwise.
        // Comparing the label text therefore selects the mode.
        if (button.text.toString() == fragment.getString(R.string.ui_cancel)) {
            val context = fragment.context
            val editText: ClearEditText = fragment.requireView().findViewById(R.id.etSearch)
            // Hide the soft keyboard before leaving the screen
            if (context == null) {
                // A null context only skips hiding the keyboard; the activity still finishes
                // below.
                Logger.w("KeyboardUtils", "hideKeyboard failed, context is null")
            } else {
                (SensitiveApi.getSystemService(context, "input_method") as InputMethodManager)
                    .hideSoftInputFromWindow(editText.windowToken, 0)
            }
            fragment.activity?.finish()
        } else {
            fragment.onSearch(fragment.requireView().findViewById<ClearEditText>(R.id.etSearch).text.toString())
        }
    }
}

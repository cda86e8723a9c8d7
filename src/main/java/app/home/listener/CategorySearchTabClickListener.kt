/*
 * On click, dismisses the popup and shows searchTab if the fragment has a view. It then passes
 * tvSummary to the fragment's tab handler.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.CategoryFragment

class CategorySearchTabClickListener(private val fragment: CategoryFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.dismissPopup()
        fragment.view?.findViewById<View>(R.id.searchTab)?.visibility = View.VISIBLE
        fragment.onSearchTabClicked(R.id.tvSummary)
    }
}

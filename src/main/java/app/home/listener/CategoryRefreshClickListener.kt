/*
 * On click, closes the fragment's popup and shows searchTab when a view exists. It then opens the
 * filter popup instead of selecting a tab.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.CategoryFragment

class CategoryRefreshClickListener(private val fragment: CategoryFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.dismissPopup()
        fragment.view?.findViewById<View>(R.id.searchTab)?.visibility = View.VISIBLE
        fragment.showFilterPopup()
    }
}

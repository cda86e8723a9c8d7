/*
 * A click closes the popup and makes searchTab visible if the view exists. It then selects the
 * tvSales tab on the fragment.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.CategoryFragment

class CategorySalesClickListener(private val fragment: CategoryFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.dismissPopup()
        fragment.view?.findViewById<View>(R.id.searchTab)?.visibility = View.VISIBLE
        fragment.onSearchTabClicked(R.id.tvSales)
    }
}

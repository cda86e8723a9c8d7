/*
 * When the blank page's action button is clicked, asks the home view model to query the opt list
 * again.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.home.ui.HomeManageFragment
import com.valdanor.tormero.uikit.widget.BlankPageView

class EmptyPageRetryListener(val fragment: HomeManageFragment) : BlankPageView.OnActionClickListener {
    override fun onActionClick(view: View) {
        fragment.homeViewModel.queryOptList()
    }
}

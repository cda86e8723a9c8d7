/*
 * Shows the filter popup as a dropdown anchored below the tab condition row; the safe call makes a
 * click do nothing while the panel has no popup window.
 */
package app.home.listener

import android.view.View
import android.widget.LinearLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment

class PopupFilterShowListener(val fragment: SearchResultFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popupFilterWrapper.popupWindow?.showAsDropDown(
            fragment.requireView().findViewById<LinearLayout>(R.id.llTabCondition)
        )
    }
}

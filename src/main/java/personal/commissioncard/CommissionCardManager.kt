/*
 * Controls the commission card area of a page. The container and its top divider are looked up
 * once from rootView, which must contain both ids, and hide and show switch both views together
 * between GONE and VISIBLE.
 */
package personal.commissioncard

import android.view.View
import android.view.ViewGroup
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

class CommissionCardManager(rootView: View, val fragment: BaseFragment) {
    var container: ViewGroup = rootView.findViewById(R.id.personal_commission_card_container)
    var divider: View = rootView.findViewById(R.id.personal_commission_card_top_divider)
    var result: CommissionCardInfoResp.Result? = null

    fun hide() {
        container.visibility = View.GONE
        divider.visibility = View.GONE
        // Because result is cleared here and show() does not restore it, result stays null after
        // hide until a caller sets it again.
        result = null
    }

    fun show() {
        container.visibility = View.VISIBLE
        divider.visibility =  View.VISIBLE
    }
}

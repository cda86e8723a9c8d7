/*
 * Shows the commission card rights rules on tap. It first logs a click event with the page id and
 * serial, a fixed element serial and the card's status as text. It then opens a LargeTextDialog
 * whose title and content strings are passed in its arguments bundle.
 */
package personal.commissioncard

import android.os.Bundle
import android.view.View
import impr.PageInfoProvider
import com.valdanor.tormero.common_widget.dialog.LargeTextDialog
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.event.EventBuilder

class ExpiredCardRulesClickListener(
    val cardHolder: ExpiredCardHolder,
    val result: CommissionCardInfoResp.Result
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The fragment's host activity must implement PageInfoProvider; a detached fragment or any
        // other activity type makes this cast throw.
        val provider = (cardHolder.fragment.activity as PageInfoProvider)
        val pageSn = provider.pageSn
        val pageId = provider.pageId
        EventBuilder().apply {
            params["op"] = "click"
            put("page_id", pageId)
            put("page_sn", pageSn)
            pageElSn(4859822)
            put("status", result.status.toString())

            send()
        }

        val dialog = LargeTextDialog()
        val bundle = Bundle()
        bundle.putString(
            "title",
            cardHolder.fragment.getString(R.string.personal_commission_card_rights_title)
        )
        bundle.putString(
            "content",
            cardHolder.fragment.getString(R.string.personal_commission_card_rights_rule)
        )
        dialog.arguments = bundle
        // Showing through the fragment's child FragmentManager ties the dialog's lifecycle to the
        // fragment, and the fixed tag names it within that manager.
        dialog.show(cardHolder.fragment.childFragmentManager, "personal_commission_card_rules_dialog")
    }
}

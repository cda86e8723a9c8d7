/*
 * Shows the commission card rights rules for an in-use card. It logs a click event with the page
 * id and serial, a fixed element serial and the card status, then opens a LargeTextDialog. The
 * dialog's title and content come from string resources passed as arguments.
 */
package personal.commissioncard

import android.os.Bundle
import android.view.View
import impr.PageInfoProvider
import com.valdanor.tormero.common_widget.dialog.LargeTextDialog
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.event.EventBuilder

class InUseCardRulesClickListener(
    val cardHolder: InUseCardHolder,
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
        // Using the child FragmentManager ties the dialog to the fragment's lifecycle; the tag
        // matches the one used by the expired card's rules dialog.
        dialog.show(cardHolder.fragment.childFragmentManager, "personal_commission_card_rules_dialog")
    }
}

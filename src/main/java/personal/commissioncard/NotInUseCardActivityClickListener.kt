/*
 * Explains the commission card activity for a not-yet-used card. It logs a click event with the
 * page id, serial and card status, then opens a LargeTextDialog filled with the activity title and
 * rule strings.
 */
package personal.commissioncard

import android.os.Bundle
import android.view.View
import impr.PageInfoProvider
import com.valdanor.tormero.common_widget.dialog.LargeTextDialog
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.event.EventBuilder

class NotInUseCardActivityClickListener(
    val cardHolder: NotInUseCardHolder,
    val result: CommissionCardInfoResp.Result
) : View.OnClickListener {

    override fun onClick(v: View) {
        val provider = (cardHolder.fragment.activity as PageInfoProvider)
        val pageSn = provider.pageSn
        val pageId = provider.pageId
        EventBuilder().apply {
            params["op"] = "click"
            put("page_id", pageId)
            put("page_sn", pageSn)
            // This element serial is the same one the in-use and expired rules listeners log, so
            // those events differ only by the status value.
            pageElSn(4859822)
            put("status", result.status.toString())

            send()
        }
        val dialog = LargeTextDialog()
        val bundle = Bundle()
        bundle.putString(
            "title",
            cardHolder.fragment.getString(R.string.personal_commission_card_activity_title)
        )
        bundle.putString(
            "content",
            cardHolder.fragment.getString(R.string.personal_commission_card_activity_rule)
        )
        dialog.arguments = bundle
        // This tag differs from the rules dialog's tag, so the FragmentManager keeps the two
        // dialogs under separate names.
        dialog.show(cardHolder.fragment.childFragmentManager, "personal_commission_card_rights_dialog")
    }
}

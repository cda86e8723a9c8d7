/*
 * Handles a tap on the not-in-use card by logging a click event with the card status. If the
 * container's context is a PddTabView.TabListener, the tap then selects tab 0.
 */
package personal.commissioncard

import android.view.View
import impr.PageInfoProvider
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import com.valdanor.pinduoduo.event.EventBuilder

class NotInUseCardTabClickListener(
    val cardHolder: NotInUseCardHolder,
    val result: CommissionCardInfoResp.Result
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = cardHolder.container.context
        // Unlike the other card listeners, this one reads page info from the container's context,
        // which must implement PageInfoProvider or the cast throws.
        val provider = (context as PageInfoProvider)
        val pageSn = provider.pageSn
        val pageId = provider.pageId
        EventBuilder().apply {
            params["op"] = "click"
            put("page_id", pageId)
            put("page_sn", pageSn)
            pageElSn(4859823)
            put("status", result.status.toString())

            send()
        }
        // When the context is not a TabListener, the tap only logs the event.
        if (context is PddTabView.TabListener) {
            context.onTabSelected(0)
        }
    }
}

/*
 * Handles the expired card's close tap. It logs a click event with the page id, the page serial
 * and a fixed element serial, then hides the whole card area through the holder's manager.
 */
package personal.commissioncard

import android.view.View
import impr.PageInfoProvider
import com.valdanor.pinduoduo.event.EventBuilder

class ExpiredCardDismissClickListener(val cardHolder: ExpiredCardHolder) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // The fragment's host activity must implement PageInfoProvider; if it does not, or the
        // fragment is detached, this cast throws before anything is logged or hidden.
        val provider = (cardHolder.fragment.activity as PageInfoProvider)
        val pageSn = provider.pageSn
        val pageId = provider.pageId
        EventBuilder().apply {
            params["op"] = "click"
            put("page_id", pageId)
            put("page_sn", pageSn)
            pageElSn(4859824)

            send()
        }
        cardHolder.manager.hide()
    }
}

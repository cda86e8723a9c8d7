package personal.commissioncard.listeners

import android.view.View
import com.valdanor.tormero.personal.ui.commission_card.dialog.CommissionCardDialog
import impr.PageInfoProvider
import com.valdanor.pinduoduo.event.EventBuilder

/**
 * Click handler that logs a click event with the host activity's page ids, then dismisses the
 * dialog; the activity must implement PageInfoProvider or the cast throws.
 */
class CommissionCardTrackDismissListener(
    val dialog: CommissionCardDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val iTrack = dialog.activity as PageInfoProvider
        val pageSn = iTrack.pageSn
        val pageId = iTrack.pageId
        EventBuilder().run {
            params["op"] = "click"
            append("page_id", pageId)
            append("page_sn", pageSn)
            pageElSn(4859818)
            send()
        }
        // Dismiss comes after send so the event still reads the activity of the shown dialog.
        dialog.dismiss()
    }
}

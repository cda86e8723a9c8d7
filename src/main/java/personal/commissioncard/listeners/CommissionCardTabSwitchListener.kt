package personal.commissioncard.listeners

import android.view.View
import com.valdanor.tormero.personal.ui.commission_card.dialog.CommissionCardDialog
import impr.PageInfoProvider
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import com.valdanor.pinduoduo.event.EventBuilder

/**
 * Logs the click, selects tab 4 on the host activity, then dismisses the dialog; the activity must
 * implement both PageInfoProvider and PddTabView.TabListener.
 */
class CommissionCardTabSwitchListener(val dialog: CommissionCardDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val iTrack = dialog.activity as PageInfoProvider
        val pageSn = iTrack.pageSn
        val pageId = iTrack.pageId
        EventBuilder().run {
            params["op"] = "click"
            append("page_id", pageId)
            append("page_sn", pageSn)
            pageElSn(4859819) //tab跳转
            send()
        }
        (dialog.activity as PddTabView.TabListener).onTabSelected(4)
        // Dismissed last so the tab switch runs while the dialog still holds its activity.
        dialog.dismiss()
    }
}

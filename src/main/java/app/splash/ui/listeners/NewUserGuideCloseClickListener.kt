/*
 * Handles the close button of the new-user guide popup. It sends a click event with the host
 * page's id, sn and the close element sn, tells MainActivity through onPair(5, 0), then dismisses
 * the popup.
 */
package app.splash.ui.listeners

import android.view.View
import impr.PageInfoProvider
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.NewUserGuidePopup
import com.valdanor.pinduoduo.event.EventBuilder

/**
 * 新客引导popup弹窗关闭 click listener
 */
class NewUserGuideCloseClickListener(private val popup: NewUserGuidePopup) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The host activity must implement PageInfoProvider and, further down, be a MainActivity,
        // or the casts throw.
        val track = popup.activity as PageInfoProvider
        val pageSn = track.getPageSn()
        val pageId = track.getPageId()
        val builder = EventBuilder()
        builder.params["op"] = "click"
        builder.append("page_id", pageId)
        builder.append("page_sn", pageSn)
        // HIDE_POPUP_SN marks this event as the close click.
        builder.setPageElSn(HIDE_POPUP_SN)
        builder.send()
        (popup?.activity as MainActivity).onPair(5, 0)
        // Dismissal comes last, after the event is sent and the activity notified.
        popup?.dismissAllowingStateLoss()
    }

    companion object {
        //关闭弹窗点击的sn
        const val HIDE_POPUP_SN = 4859767
    }
}

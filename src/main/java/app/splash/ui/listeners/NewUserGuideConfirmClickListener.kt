/*
 * Handles the confirm button of the new-user guide popup. It forwards the tap to the popup's own
 * click listener and calls onPair(5, 1). It reports the click, opens NewUserGuideFragment over the
 * activity content, reports its impression and then closes the popup.
 */
package app.splash.ui.listeners

import android.view.View
import com.valdanor.tormero.new_user_guide.NewUserGuideFragment
import impr.PageInfoProvider
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.NewUserGuidePopup
import com.valdanor.pinduoduo.event.EventBuilder

/**
 * 新客引导弹窗 click listener
 */
class NewUserGuideConfirmClickListener(
    private val popup: NewUserGuidePopup,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The popup's listener gets the constructor view, not the tapped view v; it is skipped
        // when clickListener is null.
        popup?.clickListener?.onClick(view)
        (popup?.activity as MainActivity).onPair(5, 1)

        //上报点击
        val clickTrack = popup.activity as PageInfoProvider
        val clickPageSn = clickTrack.getPageSn()
        val clickPageId = clickTrack.getPageId()
        val clickBuilder = EventBuilder()
        clickBuilder.params["op"] = "click"
        clickBuilder.append("page_id", clickPageId)
        clickBuilder.append("page_sn", clickPageSn)
        clickBuilder.setPageElSn(4859717)
        clickBuilder.send()

        // requireActivity() throws if the popup is no longer attached, so everything below runs
        // only while it is attached.
        val activity = popup.requireActivity()

        //打开新客引导页面
        val fragment = NewUserGuideFragment()
        // The fragment goes into android.R.id.content under the tag "NewUserGuideFragment", so it
        // covers the whole activity content.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, "NewUserGuideFragment")
            .commit()

        //上报曝光
        val imprTrack = activity as PageInfoProvider
        val imprPageSn = imprTrack.getPageSn()
        val imprPageId = imprTrack.getPageId()
        // This second event uses op "impr" and NEW_USER_GUIDE_POPUP_SN to record that the guide
        // page was shown, unlike the click event above.
        val imprBuilder = EventBuilder()
        imprBuilder.params["op"] = "impr"
        imprBuilder.append("page_id", imprPageId)
        imprBuilder.append("page_sn", imprPageSn)
        imprBuilder.setPageElSn(NEW_USER_GUIDE_POPUP_SN)
        imprBuilder.send()
        // The popup is dismissed only after the fragment transaction has been committed.
        popup.dismissAllowingStateLoss()
    }

    companion object {
        //新客引导页面曝光的sn
        const val NEW_USER_GUIDE_POPUP_SN = 4925720
    }
}

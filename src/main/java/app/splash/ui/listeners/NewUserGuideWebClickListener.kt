/*
 * Handles the popup button that opens the new-user guide web page. It calls onPair(5, 1) and sends
 * a click event for the host page. It then builds the page URL from the configured gateway prefix,
 * routes to it and dismisses the popup.
 */
package app.splash.ui.listeners

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import impr.PageInfoProvider
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.NewUserGuidePopup
import com.valdanor.pinduoduo.event.EventBuilder

/**
 * 新客引导弹窗-跳转h5 click listener
 */
class NewUserGuideWebClickListener(private val popup: NewUserGuidePopup) : View.OnClickListener {

    /**
     * Both the MainActivity cast and the PageInfoProvider cast below need the popup's activity to
     * be of those types.
     */
    override fun onClick(v: View?) {
        (popup?.activity as MainActivity).onPair(5, 1)
        //上报点击
        val track = popup.activity as PageInfoProvider
        val pageSn = track.getPageSn()
        val pageId = track.getPageId()
        val builder = EventBuilder()
        builder.params["op"] = "click"
        builder.append("page_id", pageId)
        builder.append("page_sn", pageSn)
        builder.setPageElSn(4859718)
        builder.send()
        //跳转h5的url
        val gatewayIpProvider = UrlConfigDelegate.delegate
        // The suffix is appended with no separator, so a prefix P gives P +
        // "mobile/newer-guide.html"; P needs a trailing slash for a proper path.
        val gatewayIps: String = gatewayIpProvider.gatewayIps+ POPUP_NEW_USER_GUIDE_H5_GATEWAY_URL
        //跳转新客引导h5页面
        val router = (PlaybackStateCompatApi21.buildRouter(gatewayIps) as RealRouter).buildRouter(popup)
        // When buildRouter yields null, no navigation happens, but the popup is still dismissed.
        router?.go(popup)
        popup?.dismissAllowingStateLoss()
    }

    companion object {
        private const val POPUP_NEW_USER_GUIDE_H5_GATEWAY_URL = "mobile/newer-guide.html"
    }
}

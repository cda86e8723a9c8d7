package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 用户中心
 */
class UserCenterLinkClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    /**
     * Opens the user centre page under UrlConfigDelegate.getBaseUrl(), which must end with a slash for this
     * path to join correctly.
     */
    override fun onClick(v: View) {
        (PlaybackStateCompatApi21.buildRouter(
            "${UrlConfigDelegate.getBaseUrl()}mobile/app-user-center.html"
        ) as RealRouter).go(fragment.context)
    }
}

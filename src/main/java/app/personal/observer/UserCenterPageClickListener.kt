/*
 * Opens the user center web page under the configured base URL when clicked, routing it with the
 * fragment's context.
 */
package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 用户中心
 */
class UserCenterPageClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    /**
     * The page path is appended to getBaseUrl() with no separator added between them.
     */
    override fun onClick(v: View) {
        (PlaybackStateCompatApi21.buildRouter(
            "${UrlConfigDelegate.getBaseUrl()}mobile/app-user-center.html"
        ) as RealRouter).go(fragment.context)
    }
}

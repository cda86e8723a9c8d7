package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 我的等级
 */
class MyLevelClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    /**
     * Opens the level page under UrlConfigDelegate.getBaseUrl(), with full_screen=true passed in the query
     * string.
     */
    override fun onClick(v: View) {
        (PlaybackStateCompatApi21.buildRouter(
            "${UrlConfigDelegate.getBaseUrl()}mobile/app-my-level.html?full_screen=true"
        ) as RealRouter)
            .go(fragment.context)
    }
}

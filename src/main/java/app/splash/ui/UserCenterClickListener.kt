/*
 * Opens the user center web page on click unless Throttle.isThrottled reports the 500 ms threshold
 * as hit. The URL is the configured userCenter base plus mobile/app-user-center.html, built with
 * buildRouter and opened through RealRouter.
 */
package app.splash.ui

import android.view.View
import app.common.Throttle
import app.network.config.UrlConfigDelegate
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.route.target.RealRouter
import com.valdanor.tormero.ui.MainActivity

/**
 * 功能：
 * 1. 点击了顶部的个人中心按钮，跳转 H5 个人中心
 */
internal class UserCenterClickListener(private val activity: MainActivity) :
    View.OnClickListener {
    companion object {
        private const val THROTTLE_THRESHOLD = 500L
    }

    override fun onClick(v: View?) {
        var throttled: Boolean
        // 增加防抖处理
        synchronized(Throttle) {
            throttled = Throttle.isThrottled(THROTTLE_THRESHOLD)
        }
        if (!throttled) {
            // 个人中心页面 url 从配置中拿取
            val userCenterUrl = UrlConfigDelegate.delegate.userCenter() + "mobile/app-user-center.html"
            val routerUserCenter = PlaybackStateCompatApi21.buildRouter(userCenterUrl)
            // 跳转h5个人中心
            (routerUserCenter as RealRouter).go(activity)
        }
    }
}

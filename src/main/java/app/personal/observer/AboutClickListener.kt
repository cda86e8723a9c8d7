/*
 * Opens the about page when its view is clicked. It builds a router for the personal_about target,
 * casts it to RealRouter and calls go with the fragment's context.
 */
package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 关于我们
 */
class AboutClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 跳转到关于
        (PlaybackStateCompatApi21.buildRouter("personal_about") as RealRouter)
            .go(fragment.context)
    }
}

/*
 * Opens the message list when the view is clicked. It builds a router for the message_list target,
 * casts it to RealRouter and calls go with the fragment's context.
 */
package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 消息系统
 */
class MessageListClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    override fun onClick(v: View) {
        (PlaybackStateCompatApi21.buildRouter("message_list") as RealRouter)
            .go(fragment.context)
    }
}

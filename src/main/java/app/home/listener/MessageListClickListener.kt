/*
 * On click, builds a router for the "message_list" target and navigates with the fragment's
 * context; the cast requires the built router to be a RealRouter.
 */
package app.home.listener

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import androidx.fragment.app.Fragment

class MessageListClickListener(val fragment: Fragment): View.OnClickListener {
    override fun onClick(v: View?) {
        (PlaybackStateCompatApi21.buildRouter("message_list") as RealRouter).go(fragment.context)
    }
}

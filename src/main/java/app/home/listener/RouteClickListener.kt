package app.home.listener

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import com.valdanor.tormero.home.ui.SearchResultFragment
import app.route.target.RealRouter

/**
 * Opens url by handing it to PlaybackStateCompatApi21.buildRouter and routing from fragment; the cast fails
 * if h returns anything other than a RealRouter.
 */
class RouteClickListener(private val fragment: SearchResultFragment, private val url: String) :
    View.OnClickListener {
    override fun onClick(v: View) {
        (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(fragment)
    }
}

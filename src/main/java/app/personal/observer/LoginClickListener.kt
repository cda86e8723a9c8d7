/*
 * Opens the login screen on tap by building a router for the LOGIN fragment type's tabName and
 * starting it from the fragment's context.
 */
package app.personal.observer

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.tormero.personal.ui.PersonalUnLoginFragment

class LoginClickListener(val fragment: PersonalUnLoginFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val router = PlaybackStateCompatApi21.buildRouter(RouterConfig.FragmentType.LOGIN.tabName)
        (router as RealRouter).go(fragment.context)
    }
}

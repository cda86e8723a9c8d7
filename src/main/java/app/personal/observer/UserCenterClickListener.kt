package app.personal.observer

import android.view.View
import app.common.Throttle
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class UserCenterClickListener(val fragment: PersonalFragmentV2) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // Throttle is shared and checks under its lock; taps within 500 ms of a previous one are
        // dropped.
        if (Throttle.isThrottled(500)) return

        (StringHelper.buildFromBuilder(UrlConfigDelegate.delegate, StringBuilder(), "mobile/app-user-center.html") as RealRouter).go(fragment)
    }
}

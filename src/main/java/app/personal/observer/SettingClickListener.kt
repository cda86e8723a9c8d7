/*
 * Opens the settings web page on tap, building its address from the shared URL config delegate
 * plus a fixed path and routing from the fragment's context.
 */
package app.personal.observer

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class SettingClickListener(val fragment: PersonalFragmentV2) :
    View.OnClickListener {

    override fun onClick(v: View) {
        (StringHelper.buildFromBuilder(UrlConfigDelegate.delegate, StringBuilder(), "mobile/app-setting.html") as RealRouter).go(fragment.context)
    }
}

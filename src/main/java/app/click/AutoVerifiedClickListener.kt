/*
 * On any click, it passes the shared URL configuration, a fresh StringBuilder and the
 * auto-verified page path to StringHelper. It then casts the result to RealRouter, which throws if
 * it is anything else, and navigates from the stored activity.
 */
package app.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper

class AutoVerifiedClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        (StringHelper.buildFromBuilder(UrlConfigDelegate.delegate, StringBuilder(), "mobile/auto-verified.html") as RealRouter).go(activity)
    }
    
}

/*
 * Click handler that leaves the splash by calling navigateAfterSplash with a null jump URL.
 */
package app.splash.ui

import android.view.View
import com.valdanor.tormero.ui.SplashActivity

internal class SplashSkipListener(private val activity: SplashActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.navigateAfterSplash(null)
    }
}

/*
 * Handles a tap on the loaded splash image: it stops the countdown if one exists, navigates to the
 * listener's jumpUrl and closes the activity.
 */
package app.splash.ui

import android.view.View

internal class SplashAdClickDelegate(private val listener: SplashImageLoadListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener.activity.countDownTimer != null) {
            listener.activity.countDownTimer!!.cancel()
        }
        listener.activity.navigateAfterSplash(listener.jumpUrl)
        listener.activity.finish()
    }
}

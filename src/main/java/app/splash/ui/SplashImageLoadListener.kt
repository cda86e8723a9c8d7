/*
 * Reacts to the result of the splash image load. A failed load sends the activity straight on with
 * navigateAfterSplash(null). A successful load sets up and starts a ten-second countdown, shows
 * the countdown text and the image, makes the image clickable and asks the view model for splash
 * info.
 */
package app.splash.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.valdanor.tormero.ui.SplashActivity

class SplashImageLoadListener(
    val activity: SplashActivity,
    val jumpUrl: String
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning true tells Glide the failure is handled here, so the target's own failure
        // handling is skipped.
        activity.navigateAfterSplash(null)
        return true
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // The timer is assigned to the activity before start() is called below, so the activity
        // holds the running instance; 10000 ms in 1000 ms steps gives ten ticks.
        activity.countDownTimer =
            activity.SplashCountDownTimer(10000L, 1000L)
        activity.mTvCountDownTime.visibility = View.VISIBLE
        activity.mIvSplash.visibility = View.VISIBLE
        // The click delegate receives this listener, which carries jumpUrl.
        activity.mIvSplash.setOnClickListener(SplashAdClickDelegate(this))
        activity.countDownTimer?.start()
        activity.viewModel.querySplashInfoCallBack()
        // Returning false lets Glide go on and put the drawable into the target image view.
        return false
    }

}

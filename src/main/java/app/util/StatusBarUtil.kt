package app.util

import android.app.Activity
import android.view.WindowManager

/**
 * Colours the status bar of a page.
 */
object StatusBarUtil {

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        // Translucent status must be cleared and bar backgrounds drawn, or statusBarColor has no
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}

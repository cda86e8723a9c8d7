package com.valdanor.pinduoduo.basekit.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen sizes and dp to pixel conversion, at the density of the device's screen.
 */
object ScreenUtil {

    /** The window width once a caller has measured it; -1 until then. */
    @JvmField
    var displayWidth: Int = -1

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /** The status bar's height from the system dimension, 0 where there is none. */
    @JvmStatic
    fun getStatusBarHeight(resources: Resources): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}

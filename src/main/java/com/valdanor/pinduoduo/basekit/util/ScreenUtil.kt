package com.valdanor.pinduoduo.basekit.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/** Screen sizes and dp conversions, from the display metrics. */
object ScreenUtil {
    /** The screen width in pixels, once a caller has measured it; -1 until then. */
    @JvmField
    var displayWidth: Int = -1

    /**
     * Reads the given context's resources, which can carry a configuration of their own; dpToPx
     * and screenWidth read the system's resources instead.
     */
    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /** dp in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** The screen width in pixels. */
    @JvmStatic
    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** The status bar height in pixels; 0 where the system names none. */
    @JvmStatic
    fun getStatusBarHeight(resources: Resources): Int {
        // getIdentifier answers 0 for a name it cannot resolve, so the check keeps
        // getDimensionPixelSize from being called with no resource.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}

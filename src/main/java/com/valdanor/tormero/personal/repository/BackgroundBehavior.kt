/*
 * Moves a background image as a refresh container inside a CoordinatorLayout is scrolled
 * vertically. onStartNestedScroll accepts only that pair of views, and only then does
 * CoordinatorLayout deliver onNestedPreScroll, which slides the image up by up to 50 pixels as
 * content scrolls up.
 */
package com.valdanor.tormero.personal.repository

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.logger.Log

class BackgroundBehavior : CoordinatorLayout.Behavior<View> {

    constructor(): super()
    /**
     * CoordinatorLayout calls this constructor when the behavior is named in layout XML.
     */
    constructor(context: Context, attr: AttributeSet): super(context,attr)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Because axes is compared for exact equality with SCROLL_AXIS_VERTICAL, a scroll that
        // reports both axes is declined.
        return (child.id == R.id.iv_personal_background_1) && (axes == ViewCompat.SCROLL_AXIS_VERTICAL) && (target.id == R.id.srlRefreshContainer)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        Log.info("BackgroundBehavior onNestedPreScroll", target.y.toString())
        // consumed is left untouched, so the target still scrolls by the full dy. The result is
        // clamped to [-50, 0] pixels: from -20 with dy 40 the sum is -60 and becomes -50, and from
        // -10 with dy -30 the sum is 20 and becomes 0.
        val tempNum = child.translationY - dy
        if (tempNum < -50) {
            child.translationY = -50f
        } else if (tempNum > 0) {
            child.translationY = 0f
        } else {
            child.translationY = tempNum
        }
    }

}

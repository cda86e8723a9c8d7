/*
 * Routes every touch inside the layout to the layout itself. onInterceptTouchEvent claims all
 * events from children, and onTouchEvent passes them to the gesture detector if one is set, or
 * else to RelativeLayout's default handling.
 */
package com.valdanor.tormero.uikit.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TabRelativeLayout extends RelativeLayout {
    public GestureDetector gestureDetector;

    public TabRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true means child views never receive touch events, so every gesture is decided
        // here.
        return true;
    }

    public void setGestureDetector(final GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public TabRelativeLayout(final Context context,
                             final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

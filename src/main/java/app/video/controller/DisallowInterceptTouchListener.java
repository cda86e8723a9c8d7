/*
 * A shared touch listener that asks the touched view's parent not to intercept the rest of the
 * gesture. It returns false so the view still handles the touch itself.
 */
package app.video.controller;

import android.view.MotionEvent;
import android.view.View;

public final class DisallowInterceptTouchListener implements View.OnTouchListener {

    public static final DisallowInterceptTouchListener instance = new DisallowInterceptTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}

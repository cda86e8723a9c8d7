package garnolix.webkit;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes over the touch and scroll hooks of the view that shows a page; the view is passed along so
 * the delegate can call its default handling.
 */
public interface TouchEventDelegate {
    void computeScroll(View view);

    /**
     * As with the matching View methods, true means the event was consumed.
     */
    boolean dispatchTouchEvent(MotionEvent event, View view);

    boolean onInterceptTouchEvent(MotionEvent event, View view);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);

    void onScrollChanged(int left, int top, int oldLeft, int oldTop, View view);

    boolean onTouchEvent(MotionEvent event, View view);

    /**
     * The arguments are those of View.overScrollBy, with the view added last.
     */
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view);
}

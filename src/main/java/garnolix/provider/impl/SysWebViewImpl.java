/*
 * Uses the same delegation scheme as InternalWebViewImpl, on android.webkit.WebView. An optional
 * TouchEventDelegate receives touch dispatch, interception, touch events, computeScroll,
 * overscroll and scroll changes, with this view as the last argument. An OnScrollChangeListener,
 * when set, receives scroll changes ahead of the delegate. The call* methods invoke the base
 * WebView directly. Unlike InternalWebViewImpl, it keeps no wrapper or web scroll position and
 * does not override scrollTo, so the asyncDraw flag has no effect on it.
 */
package garnolix.provider.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import garnolix.webkit.TouchEventDelegate;

public class SysWebViewImpl extends WebView {
  /**
   * When non-null, each delegated override does the delegate's work, or returns the delegate's
   * result, instead of the base WebView's.
   */
  @Nullable
  private TouchEventDelegate touchEventDelegate;

  /**
   * Receives scroll changes ahead of the delegate; while it is set, the delegate's onScrollChanged
   * is never called.
   */
  @Nullable
  private garnolix.webkit.extension.OnScrollChangeListener scrollChangeListener;

  public SysWebViewImpl(Context context) {
    super(context);
  }

  /**
   * Direct base call that bypasses the listener and the delegate alike.
   */
  public void callOnScrollChanged(int left, int top, int oldLeft, int oldTop) {
    super.onScrollChanged(left, top, oldLeft, oldTop);
  }

  public boolean callOnInterceptTouchEvent(MotionEvent event) {
    return super.onInterceptTouchEvent(event);
  }

  public boolean callDispatchTouchEvent(MotionEvent event) {
    return super.dispatchTouchEvent(event);
  }

  @Override
  public int computeHorizontalScrollExtent() {
    return super.computeHorizontalScrollExtent();
  }


  @Override
  public int computeHorizontalScrollOffset() {
    return super.computeHorizontalScrollOffset();
  }


  @Override
  public int computeHorizontalScrollRange() {
    return super.computeHorizontalScrollRange();
  }


  /**
   * A delegate that wants the base scroller to advance has to call callComputeScroll.
   */
  @Override
  public void computeScroll() {
    if (null != this.touchEventDelegate) {
      this.touchEventDelegate.computeScroll(this);
    } else {
      super.computeScroll();
    }
  }


  @Override
  public int computeVerticalScrollExtent() {
    return super.computeVerticalScrollExtent();
  }


  @Override
  public int computeVerticalScrollOffset() {
    return super.computeVerticalScrollOffset();
  }


  @Override
  public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }


  /**
   * The delegate's return value becomes the dispatch result, so returning false reports the event
   * to the parent as unhandled.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (null != this.touchEventDelegate) {
      return this.touchEventDelegate.dispatchTouchEvent(event, this);
    }

    return super.dispatchTouchEvent(event);
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (null != this.touchEventDelegate) {
      return this.touchEventDelegate.onInterceptTouchEvent(event, this);
    }

    return super.onInterceptTouchEvent(event);
  }


  @Override
  public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    if (null != this.touchEventDelegate) {
      this.touchEventDelegate.onOverScrolled(scrollX, scrollY, clampedX, clampedY, this);
    } else {
      super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
  }


  /**
   * Example: with the listener and the delegate both set, a scroll from 0,0 to 0,120 reaches only
   * the listener, as onScrollChange(this, 0, 120, 0, 0).
   */
  @Override
  public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
    if (null != this.scrollChangeListener) {
      this.scrollChangeListener.onScrollChange(this, left, top, oldLeft, oldTop);
    } else if (null != this.touchEventDelegate) {
      this.touchEventDelegate.onScrollChanged(left, top, oldLeft, oldTop, this);
    } else {
      super.onScrollChanged(left, top, oldLeft, oldTop);
    }
  }


  /**
   * Focus is taken first, whether or not a delegate then handles the event.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!hasFocus()) {
      requestFocus();
    }

    if (null != this.touchEventDelegate) {
      return this.touchEventDelegate.onTouchEvent(event, this);
    }

    return super.onTouchEvent(event);
  }


  /**
   * The delegate gets all nine arguments plus this view, and its boolean result is returned
   * unchanged.
   */
  @Override
  public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    if (null != this.touchEventDelegate) {
      return this.touchEventDelegate.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, this);
    }

    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
  }

  public void setOnScrollChangeListener(garnolix.webkit.extension.OnScrollChangeListener listener) {
    this.scrollChangeListener = listener;
  }

  /**
   * Passing null restores base handling for every delegated method.
   */
  public void setTouchEventDelegate(TouchEventDelegate delegate) {
    this.touchEventDelegate = delegate;
  }

  public SysWebViewImpl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Skips both the focus request and the delegate.
   */
  public boolean callOnTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  public SysWebViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void callOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  /**
   * TargetApi only silences lint. The four-argument WebView constructor exists from API level 21,
   * so callers on older releases must not use it.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SysWebViewImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void callComputeScroll() {
    super.computeScroll();
  }

  /**
   * Returns the base overScrollBy result, which a delegate can call from inside its own
   * overScrollBy.
   */
  public boolean callOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
  }
}

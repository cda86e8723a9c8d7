/*
 * Extends the meco WebView so that a TouchEventDelegate can take over touch dispatch,
 * interception, touch handling, computeScroll, overscroll and scroll-change callbacks. Each
 * override passes the view itself to the delegate and otherwise falls back to the base class. The
 * public call* methods run the base implementation directly, so a delegate can get default
 * behaviour without re-entering these overrides. The view also holds the MecoWebViewWrapperFactory
 * that InternalWebViewHelper uses for SSL errors, and a recorded web scroll position. Its scrollTo
 * is ignored while the helper's asyncDraw flag is set.
 */
package garnolix.provider.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import meco.webkit.WebView;

import garnolix.provider.impl.systemwebview.MecoWebViewWrapperFactory;
import garnolix.webkit.TouchEventDelegate;

public class InternalWebViewImpl extends WebView {
	/**
	 * Null means base handling everywhere. Once set, each delegated override returns the
	 * delegate's result and skips super entirely.
	 */
	@Nullable
	private TouchEventDelegate touchEventDelegate;

	/**
	 * Checked before the delegate in onScrollChanged. With both set, only the listener hears
	 * scroll changes, and neither the delegate nor super runs.
	 */
	@Nullable
	private garnolix.webkit.extension.OnScrollChangeListener scrollChangeListener;

	/**
	 * Read by InternalWebViewHelper.onReceivedSslErrorMeco; stays null until setWrapper is called.
	 */
	private MecoWebViewWrapperFactory wrapper;

	/**
	 * Boxed and null until setWebScrollPosition runs, so getWebScrollX and getWebScrollY return
	 * null before that call.
	 */
	private Integer webScrollX;

	private Integer webScrollY;

	public InternalWebViewImpl(Context context) {
		super(context);
	}

	/**
	 * Goes straight to the base class, skipping both the scroll listener and the delegate.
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
	 * With a delegate set, base scroller handling runs only if the delegate calls
	 * callComputeScroll itself.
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


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (null != this.touchEventDelegate) {
			return this.touchEventDelegate.dispatchTouchEvent(event, this);
		}

		return super.dispatchTouchEvent(event);
	}

	public Integer getWebScrollX() {
		return webScrollX;
	}

	public Integer getWebScrollY() {
		return webScrollY;
	}

	public MecoWebViewWrapperFactory getWrapper() {
		return wrapper;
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
	 * Checks run in this order: listener, then delegate, then super. For example, a null listener
	 * with a delegate set gives the change to the delegate, and when both are null the change
	 * reaches the base view.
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
	 * Focus is requested before delegating, so the view gains focus on touch even when the
	 * delegate consumes the event.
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


	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (null != this.touchEventDelegate) {
			return this.touchEventDelegate.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, this);
		}

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	/**
	 * While InternalWebViewHelper's asyncDraw is true, the call does nothing for any x and y.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (!InternalWebViewHelper.getAsyncDraw()) {
			super.scrollTo(x, y);
		}
	}

	/**
	 * Replacing the listener with null hands scroll changes back to the delegate or the base view.
	 */
	public void setOnScrollChangeListener(garnolix.webkit.extension.OnScrollChangeListener listener) {
		this.scrollChangeListener = listener;
	}

	public void setTouchEventDelegate(TouchEventDelegate delegate) {
		this.touchEventDelegate = delegate;
	}

	public void setWrapper(MecoWebViewWrapperFactory wrapper) {
		this.wrapper = wrapper;
	}

	public InternalWebViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike onTouchEvent, this skips the focus request as well as the delegate.
	 */
	public boolean callOnTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

  public InternalWebViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void callOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  public void callComputeScroll() {
    super.computeScroll();
  }

  public boolean callOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
  }

  /**
   * Only records the two values, boxed into the fields; nothing is scrolled or redrawn.
   */
  public void setWebScrollPosition(int webScrollX, int webScrollY) {
    this.webScrollX = webScrollX;
    this.webScrollY = webScrollY;
  }
}

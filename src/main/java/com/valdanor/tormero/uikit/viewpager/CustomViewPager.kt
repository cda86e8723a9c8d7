package com.valdanor.tormero.uikit.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.valdanor.core.log.Logger

/**
 * desc   : 继承 ViewPager, 提供一个开关私有属性,用于禁止坐标转换异常
 */
class CustomViewPager : ViewPager {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  /** 是否允许viewpager滚动,true:可以滚动  false:不可滚动  */
  private var scanScrollEnabled = true

  /**
   * Scrolling is disabled by refusing to intercept; super is not consulted while scrolling is off,
   * so the pager cannot start a drag.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // ViewPager can throw IllegalArgumentException (pointer index out of range) on some
    // multi-touch sequences; it is logged and the event is treated as not handled.
    return try {
      scanScrollEnabled && super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      Logger.e("CustomViewPager", "onInterceptTouchEvent", Log.getStackTraceString(e))
      false
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    return try {
      // When scrolling is off this returns false without passing the event to super, so the
      // gesture is reported as unconsumed.
      scanScrollEnabled && super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      Logger.e("CustomViewPager", "onTouchEvent", Log.getStackTraceString(e))
      false
    }
  }

  /**
   * Takes effect from the next touch event; a gesture already under way is not cancelled.
   */
  fun setScanScroll(isCanScroll: Boolean) {
    scanScrollEnabled = isCanScroll
  }
}

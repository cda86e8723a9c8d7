/*
 * Popup that, when dimBehind is set, draws a tinted drawable on a parent view's overlay each time
 * it is shown and clears that overlay on dismiss. PopupBuilder creates instances from PopupParams,
 * inflating layoutRes when no content view is given, and hands the view to a callback before
 * returning. The window is its own dismiss listener, so outside code hooks dismissal through
 * dismissListener.
 */
package app.ui.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes

/**
 * Popup window that can dim the window behind it while shown.
 */
class DimPopupWindow internal constructor() : PopupWindow(), PopupWindow.OnDismissListener {

  /**
   * Whether to dim the window behind the popup or not.
   */
  var dimBehind: Boolean = false

  /**
   * Null means the activity's decor root view, which is looked up on the first dimmed show and
   * then cached; that lookup needs the content view's context to be an Activity.
   */
  var dimParent: ViewGroup? = null

  /**
   * Calling setOnDismissListener directly would replace this window as the listener and leave the
   * dim in place.
   */
  var dismissListener: PopupWindow.OnDismissListener? = null

  /**
   * The dim color.
   */
  @ColorInt
  var dimColor: Int = Color.BLACK

  /**
   * The amount of dimming. Range is [0..1.0]. 0.0f is no dim, 1.0f is completely opaque.
   */
  var dimAmount: Float = 0.2f

  init {
    setOnDismissListener(this)
  }

  override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
    super.showAtLocation(parent, gravity, x, y)
    applyDimOverlay()
  }

  /**
   * Both shorter overloads lead into the four-argument one, so every drop-down path gets the
   * workaround and the dim.
   */
  override fun showAsDropDown(anchor: View) {
    showAsDropDown(anchor, 0, 0)
  }

  override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
    showAsDropDown(anchor, xoff, yoff, 0)
  }

  override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
      // Android 7.0 mispositions drop-downs, so place the popup below the anchor by hand
      val screenLocation = intArrayOf(0, 0)
      anchor.getLocationOnScreen(screenLocation)
      // For example, an anchor at (100, 400) that is 50 px tall, with no offsets, puts the popup
      // at (100, 450); gravity is not used on this path.
      super.showAtLocation(anchor, Gravity.NO_GRAVITY, screenLocation[0] + xoff, screenLocation[1] + anchor.height + yoff)
    } else {
      super.showAsDropDown(anchor, xoff, yoff, gravity)
    }
    applyDimOverlay()
  }

  @PublishedApi
  internal fun applyDimOverlay() {
    if (!dimBehind) {
      return
    }
    val parent: ViewGroup = dimParent ?: run {
      val window = (this.contentView.context as Activity).window
      (window.decorView.rootView as ViewGroup).also {
        dimParent = it
      }
    }

    // Each show adds a new drawable sized to the parent at that moment; a dimAmount of 0.2 gives
    // alpha 51.
    parent.overlay.add(ColorDrawable(dimColor).apply {
      setBounds(0, 0, parent.width, parent.height)
      alpha = (dimAmount * 255).toInt()
    })
  }

  override fun onDismiss() {
    if (dimBehind) {
      // This clears every drawable on that overlay, not only the ones this popup added.
      dimParent?.overlay?.clear()
    }
    dismissListener?.onDismiss()
  }

  @PublishedApi
  internal class PopupBuilder {

    @PublishedApi
    internal val params = PopupParams()

    lateinit var context: Context

    @LayoutRes
    var layoutRes: Int = 0

    fun build(callback: ContentViewCallback): DimPopupWindow {
      // If there is no content view and layoutRes is 0, this throws; inflating needs context to be
      // set first.
      if (params.contentView == null) {
        params.contentView = layoutRes.takeUnless { it == 0 }
                ?.let { LayoutInflater.from(context).inflate(it, null) }
                ?: throw IllegalArgumentException("contentView is null")
      }
      val popup = DimPopupWindow().apply {
        contentView = params.contentView
        width = params.width
        height = params.height
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = -1
        inputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
      }

      popup.dimBehind = params.dimBehind
      popup.dimColor = Color.BLACK
      popup.dimAmount = 0.2f
      popup.dimParent = params.dimParent
      popup.dismissListener = null
      callback.onContentViewReady(popup.contentView)
      popup.update()
      return popup
    }
  }

  interface ContentViewCallback {
    fun onContentViewReady(contentView: View)
  }
}

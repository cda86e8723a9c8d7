/*
 * Builds an empty-state panel in code as a vertical column of icon, title, content text and action
 * button, filled from BlankPageView XML attributes with fallbacks from resources. Each setter
 * caches its value in a field, which is what the getter returns, and updates the child view. A
 * null or blank value hides that child. The panel consumes every touch on itself. On each measure
 * pass it pushes its content down by a fifth of its measured height.
 */
package com.valdanor.tormero.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import ui.widget.BlankPageClickListener
import com.valdanor.tormero.uikit.R

/** 空白页面，展示图标、标题、提示文本及操作按钮 */
class BlankPageView : LinearLayout, View.OnTouchListener {
  private var icon: Drawable? = null
  private var title: String? = null
  /**
   * The initializer value 0 is written to the backing field without calling the setter, so titleTv
   * does not have to exist yet; later assignments go through the setter.
   */
  @ColorInt
  var titleTextColor: Int = 0
    set(value) {
      field = value
      titleTv.setTextColor(value)
    }
  private var content: String? = null
  @ColorInt
  var contentTextColor: Int = 0
    set(value) {
      field = value
      contentTv.setTextColor(value)
    }
  private var actionButtonText: String? = null
  private var actionButtonTextColor: ColorStateList? = null
  /**
   * Pixels, because the setter uses COMPLEX_UNIT_PX; for example, assigning 42F gives a 42 px
   * label whatever the screen density.
   */
  var actionButtonTextSize: Float = 0F
    set(value) {
      field = value
      actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    }
  // -1 表示未设置
  private var actionButtonWidth = -1
  /**
   * The -1 sentinel matches LayoutParams.MATCH_PARENT, so MATCH_PARENT cannot be applied through
   * setActionButtonHeight or setActionButtonWidth.
   */
  private var actionButtonHeight = -1
  private var actionButtonBackground: Drawable? = null

  private lateinit var iconIv: ImageView
  private lateinit var titleTv: TextView
  private lateinit var contentTv: TextView
  private lateinit var actionBtn: Button
  /**
   * The button's own click handler is a BlankPageClickListener built with this view;
   * setActionBtnClickListener only stores its argument here.
   */
  var listener: OnActionClickListener? = null

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr
  ) {
    orientation = VERTICAL
    gravity = Gravity.CENTER_HORIZONTAL
    // 设置背景,并且屏蔽触摸事件
    setBackgroundColor(
        ContextCompat.getColor(context, R.color.ui_bottom_layer_background)
    )
    // Together with onTouch returning true, this consumes touches that land on the panel's
    // background, so views underneath it do not receive them.
    setOnTouchListener(this)
    // 图标布局
    iconIv = ImageView(context)
    val ivParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    // margin bottom 15dpi
    ivParams.bottomMargin = (15 * context.resources.displayMetrics.density).toInt()
    addView(iconIv, ivParams)
    // 标题文本
    titleTv = TextView(context)
    titleTv.setTextSize(
        TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_normal)
    )
    titleTv.includeFontPadding = false
    val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    // margin bottom 12dpi
    titleParams.bottomMargin = (12 * context.resources.displayMetrics.density).toInt()
    addView(titleTv, titleParams)
    // 提示文本
    contentTv = TextView(context)
    contentTv.setTextColor(ContextCompat.getColor(context, R.color.ui_text_summary))
    contentTv.setTextSize(
        TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_middle)
    )
    contentTv.gravity = Gravity.CENTER_HORIZONTAL
    contentTv.includeFontPadding = false
    val contentParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    // margin bottom 23dpi
    contentParams.bottomMargin = (23 * context.resources.displayMetrics.density).toInt()
    // Unlike the bottom margins, these side margins are raw pixels and are not scaled by density.
    contentParams.leftMargin = 48
    contentParams.rightMargin = 48
    addView(contentTv, contentParams)
    // 操作按钮
    actionBtn = Button(context)
    actionBtn.setPadding(0, 0, 0, 0)
    // 去掉按钮默认的按压状态动画
    actionBtn.stateListAnimator = null
    actionBtn.setOnClickListener(BlankPageClickListener(this))
    val btnParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    // addView must come before the styled attributes are applied, because setActionButtonWidth and
    // setActionButtonHeight edit actionBtn.layoutParams, which is these btnParams.
    addView(actionBtn, btnParams)

    // Every child view exists by now, so the setters below can write to them; recycle in finally
    // releases the TypedArray even if a lookup throws.
    val a = context.obtainStyledAttributes(attrs, R.styleable.BlankPageView)
    try {
      setIcon(a.getDrawable(R.styleable.BlankPageView_blankIcon))
      setTitle(a.getString(R.styleable.BlankPageView_blankTitle))
      titleTextColor = a.getColor(
          R.styleable.BlankPageView_blankTitleTextColor,
          ContextCompat.getColor(context, R.color.ui_text_primary)
      )
      setContent(a.getString(R.styleable.BlankPageView_blankContent))
      contentTextColor = a.getColor(
          R.styleable.BlankPageView_blankContentTextColor,
          ContextCompat.getColor(context, R.color.ui_text_summary)
      )
      // The default of -1 is treated as unset, so the button keeps WRAP_CONTENT width. The height
      // defaults to 38 dp instead, which is 114 px at density 3.
      setActionButtonWidth(a.getDimensionPixelSize(
          R.styleable.BlankPageView_blankActionButtonWidth, -1
      ))
      setActionButtonHeight(a.getDimensionPixelSize(
          R.styleable.BlankPageView_blankActionButtonHeight,
          (38 * context.resources.displayMetrics.density).toInt()
      ))
      setActionButtonBackground(
          a.getDrawable(R.styleable.BlankPageView_blankActionButtonBackground))
      setActionButtonText(a.getString(R.styleable.BlankPageView_blankActionButtonText))
      // If the attribute is absent, getColorStateList returns null and the primary state color
      // from resources is used.
      setActionButtonTextColor(
          a.getColorStateList(R.styleable.BlankPageView_blankActionButtonTextColor)
              ?: ContextCompat.getColorStateList(context, R.color.ui_text_state_color_primary))
      // getDimension already returns pixels, which matches the PX unit used by the property
      // setter.
      actionButtonTextSize = a.getDimension(
          R.styleable.BlankPageView_blankActionButtonTextSize,
          context.resources.getDimension(R.dimen.ui_text_size_middle)
      )
    } finally {
      a.recycle()
    }
  }

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    // 屏蔽该控件触摸事件
    return true
  }

  /** 设置操作按钮点击回调 */
  fun setActionBtnClickListener(listener: OnActionClickListener) {
    this.listener = listener
  }

  /** 操作按钮点击回调 */
  interface OnActionClickListener {
    fun onActionClick(view: View)
  }

  /**
   * A null icon only hides iconIv; the previous drawable stays on the ImageView, while getIcon
   * returns null.
   */
  fun setIcon(icon: Drawable?) {
    this.icon = icon
    if (icon != null) {
      iconIv.setImageDrawable(icon)
      iconIv.visibility = View.VISIBLE
    } else {
      iconIv.visibility = View.GONE
    }
  }

  fun getIcon(): Drawable? {
    return icon
  }

  fun getTitle(): String? {
    return title
  }

  /**
   * Blank text such as "  " is still stored and returned by getTitle, but the view is hidden and
   * keeps its old text.
   */
  fun setTitle(title: String?) {
    this.title = title
    if (!title.isNullOrBlank()) {
      titleTv.text = this.title
      titleTv.visibility = View.VISIBLE
    } else {
      titleTv.visibility = View.GONE
    }
  }

  fun getContent(): String? {
    return content
  }

  fun setContent(content: String?) {
    this.content = content
    if (!content.isNullOrBlank()) {
      contentTv.text = this.content
      contentTv.visibility = View.VISIBLE
    } else {
      contentTv.visibility = View.GONE
    }
  }

  /**
   * A null background leaves the button's current background in place, while
   * getActionButtonBackground then returns null.
   */
  fun setActionButtonBackground(background: Drawable?) {
    this.actionButtonBackground = background
    if (background != null) {
      actionBtn.background = background
    }
  }

  fun getActionButtonBackground(): Drawable? {
    return actionButtonBackground
  }

  fun getActionButtonText(): String? {
    return actionButtonText
  }

  fun setActionButtonText(actionButtonText: String?) {
    this.actionButtonText = actionButtonText
    if (!actionButtonText.isNullOrBlank()) {
      actionBtn.text = this.actionButtonText
      actionBtn.visibility = View.VISIBLE
    } else {
      actionBtn.visibility = View.GONE
    }
  }

  fun getActionButtonTextColor(): ColorStateList? {
    return actionButtonTextColor
  }

  fun setActionButtonTextColor(actionButtonTextColor: ColorStateList?) {
    this.actionButtonTextColor = actionButtonTextColor
    if (actionButtonTextColor != null) {
      actionBtn.setTextColor(actionButtonTextColor)
    }
  }

  fun getActionButtonWidth(): Int {
    return actionButtonWidth
  }

  /**
   * Only -1 is skipped; any other value, including LayoutParams.WRAP_CONTENT (-2), is written to
   * the layout params and a new layout is requested.
   */
  fun setActionButtonWidth(actionButtonWidth: Int) {
    this.actionButtonWidth = actionButtonWidth
    if (actionButtonWidth != -1) {
      actionBtn.layoutParams.width = this.actionButtonWidth
      actionBtn.requestLayout()
    }
  }

  fun getActionButtonHeight(): Int {
    return actionButtonHeight
  }

  fun setActionButtonHeight(actionButtonHeight: Int) {
    this.actionButtonHeight = actionButtonHeight
    if (actionButtonHeight != -1) {
      actionBtn.layoutParams.height = this.actionButtonHeight
      actionBtn.requestLayout()
    }
  }

  /**
   * The top padding is computed from the height just measured; for example, 1000 px gives 200 px
   * of padding. setPadding requests a new layout when the value changes, so the children take up
   * the new position on the next pass.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // 内部布局竖直方向偏向上方
    setPadding(0, (measuredHeight * 0.2f).toInt(), 0, 0)
  }
}

/*
 * Builds a fixed-height title bar from two child containers made on first use: a horizontal row of
 * navigation views at the start, and a vertical column in the middle holding a title and subtitle
 * or a custom view. Setters store their values and create text views only for non-blank text.
 * onMeasure sizes the navigation row first, then gives the middle column the width left after
 * reserving the row's width on both sides. onLayout uses those sizes to place the row at the left
 * padding and the column in the center.
 */
package com.valdanor.tormero.uikit.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.valdanor.tormero.uikit.R

/**
 * XML attributes from the PddTitleBar styleable configure it at inflation; the same setters stay
 * callable afterwards, before or after the views they touch exist.
 */
class PddTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Created by getTitleView and getSubTitleView on the first non-blank text; null means the view
     * was never needed.
     */
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    /**
     * Last values given to setTitle and setSubtitle, kept even when blank or null and so never
     * shown.
     */
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var customTitle: View? = null

    /**
     * Tracked so the next setNavButton call can remove it; views added directly through addNavView
     * are not tracked here.
     */
    var navButton: View? = null
        private set

    /**
     * Every dp size is multiplied by this and truncated, e.g. 10dp at density 2.75 gives 27px.
     */
    private var density = 0f

    /**
     * Kept so a title view created later starts with this color; init sets white, then the
     * attribute or ui_text_primary default replaces it.
     */
    @ColorInt
    private var titleTextColor = 0

    @ColorInt
    private var subtitleTextColor = 0

    private var showBottomDivider = false

    /**
     * Only these two children are measured and laid out by this class.
     */
    private var centerContainer: LinearLayout? = null
    private var navContainer: LinearLayout? = null

    init {
        val displayMetrics = context.resources.displayMetrics
        density = displayMetrics.density
        titleTextColor = Color.WHITE
        subtitleTextColor = Color.WHITE
        showBottomDivider = true
        // onMeasure subtracts this padding from the middle column's width, and onLayout starts the
        // navigation row at paddingLeft.
        setPadding((10 * density).toInt(), 0, (10 * density).toInt(), 0)

        val a = context.obtainStyledAttributes(attrs, R.styleable.PddTitleBar)
        try {
            // Titles are set before their colors, so a view created here starts white and is
            // recolored by the next setter because it now exists.
            setTitle(a.getText(R.styleable.PddTitleBar_title))
            setTitleTextColor(
                a.getColor(
                    R.styleable.PddTitleBar_titleTextColor,
                    ContextCompat.getColor(context, R.color.ui_text_primary)
                )
            )
            setSubtitle(a.getText(R.styleable.PddTitleBar_subtitle))
            setSubtitleTextColor(
                a.getColor(
                    R.styleable.PddTitleBar_subtitleTextColor,
                    ContextCompat.getColor(context, R.color.ui_text_primary)
                )
            )
            val buttonDrawable = a.getDrawable(R.styleable.PddTitleBar_navButtonDrawable)
            val buttonText = a.getText(R.styleable.PddTitleBar_navButtonText)
            setNavButton(buttonText, buttonDrawable)
            // -1 marks a missing titleLayout; the view is inflated with this bar as parent but not
            // attached, so setCustomTitle can add it to the middle column.
            val layoutId = a.getResourceId(R.styleable.PddTitleBar_titleLayout, -1)
            if (layoutId != -1) {
                setCustomTitle(LayoutInflater.from(context).inflate(layoutId, this, false))
            }
            setShowBottomDivider(a.getBoolean(R.styleable.PddTitleBar_showBottomDivider, true))
        } finally {
            // In finally, so the TypedArray is recycled even if a setter throws.
            a.recycle()
        }
    }

    private fun getImageButtonView(): ImageView {
        val imageButtonView = ImageView(context)
        // FIT_XY stretches the drawable to the 23dp square that addNavView gives image views.
        imageButtonView.scaleType = ImageView.ScaleType.FIT_XY
        return imageButtonView
    }

    private fun getSubTitleView(): TextView {
        if (subtitleView == null) {
            subtitleView = TextView(context).apply {
                gravity = Gravity.CENTER
                includeFontPadding = false
                setLines(1)
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(subtitleTextColor)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_extra_small)
                )
            }
            // Appended after what the column holds, so the subtitle sits below the title only when
            // the title view was made first.
            val lp = createWrapLayoutParams()
            lp.topMargin = (5 * density).toInt()
            getCenterContainer().addView(subtitleView, lp)
            // A subtitle's presence shrinks the title from large to middle size.
            updateTitleTextSize()
        }
        return subtitleView!!
    }

    private fun getTextButtonView(): TextView {
        val textButtonView = TextView(context).apply {
            gravity = Gravity.CENTER
            setLines(1)
            includeFontPadding = false
            compoundDrawablePadding = (2 * density).toInt()
            setTextColor(ContextCompat.getColorStateList(context, R.color.ui_text_state_color_primary))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_normal)
            )
        }
        return textButtonView
    }

    private fun getTitleView(): TextView {
        if (titleView == null) {
            titleView = TextView(context).apply {
                gravity = Gravity.CENTER
                includeFontPadding = false
                setLines(1)
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(titleTextColor)
            }
            getCenterContainer().addView(titleView, createWrapLayoutParams())
            updateTitleTextSize()
        }
        return titleView!!
    }

    fun addNavView(navButtonView: View, index: Int) {
        // Image views get a fixed 23dp square and other views wrap their content; each gets a 10dp
        // right margin.
        val lp = if (navButtonView is ImageView) {
            LinearLayout.LayoutParams((23 * density).toInt(), (23 * density).toInt())
        } else {
            LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        lp.rightMargin = (10 * density).toInt()
        if (navContainer == null) {
            val titleContainer = LinearLayout(context)
            titleContainer.orientation = LinearLayout.HORIZONTAL
            titleContainer.gravity = Gravity.CENTER_VERTICAL
            // onMeasure still forces this row to the bar's 42dp height.
            this.addView(titleContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            navContainer = titleContainer
        }
        navContainer?.addView(navButtonView, index, lp)
    }

    fun createWrapLayoutParams(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    fun getCenterContainer(): LinearLayout {
        if (centerContainer == null) {
            val titleContainer = LinearLayout(context)
            titleContainer.orientation = LinearLayout.VERTICAL
            titleContainer.gravity = Gravity.CENTER
            // These params do not limit the column, since onMeasure gives it an exact width and
            // height.
            this.addView(titleContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            centerContainer = titleContainer
        }
        return centerContainer!!
    }

    fun setNavButton(navButtonText: CharSequence?, navButtonDrawable: Drawable?): View? {
        //清除之前的 View
        navButton?.let {
            navContainer?.removeView(it)
            navButton = null
        }

        // With neither a drawable nor non-blank text, no nav button remains and null is returned.
        if (navButtonDrawable == null && (navButtonText == null || navButtonText.isBlank())) return null

        // Blank text gives an image button, whose drawable is non-null by the check above;
        // otherwise a text button carries the drawable, if any, at its left.
        navButton = if (navButtonText == null || navButtonText.isBlank()) {
            getImageButtonView().apply {
                setImageDrawable(navButtonDrawable!!)
                addNavView(this, 0)
            }
        } else {
            if (!navButtonText.isBlank()) {
                getTextButtonView().apply {
                    text = navButtonText
                    navButtonDrawable?.let {
                        // setCompoundDrawables draws using the bounds as set, so they are fixed
                        // first to a 19dp square, 38px at density 2.
                        val drawableSize = (19 * density).toInt()
                        it.setBounds(0, 0, drawableSize, drawableSize)
                        setCompoundDrawables(it, null, null, null)
                    }
                    addNavView(this, 0)
                }
            } else {
                null
            }
        }
        return navButton
    }

    /**
     * Both lazy getters call this after creating their view, so the size follows whichever views
     * exist.
     */
    fun updateTitleTextSize() {
        if (titleView != null) {
            if (subtitleView == null) {
                titleView!!.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_large)
                )
            } else {
                titleView!!.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ui_text_size_middle)
                )
            }
        }
    }

    fun getCustomTitle(): View? {
        return customTitle
    }

    /**
     * Getters return the stored values, including blank text that never reached a view.
     */
    fun getShowBottomDivider(): Boolean {
        return showBottomDivider
    }

    fun getSubtitle(): CharSequence? {
        return subtitle
    }

    fun getSubtitleTextColor(): Int {
        return subtitleTextColor
    }

    fun getTitle(): CharSequence? {
        return title
    }

    fun getTitleTextColor(): Int {
        return titleTextColor
    }

    /**
     * Coordinates are local, so b - t and r - l are this view's own height and width. The middle
     * column is centered across the full width with padding ignored: width 1080 and column 840
     * give left 120. Both children are centered vertically, which yields top 0 when they were
     * measured at the full 42dp.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (navContainer != null) {
            val width = navContainer!!.measuredWidth
            val height = navContainer!!.measuredHeight
            val top = (b - t - height) / 2
            val left = paddingLeft
            navContainer!!.layout(left, top, left + width, top + height)
        }

        if (centerContainer != null) {
            val width = centerContainer!!.measuredWidth
            val height = centerContainer!!.measuredHeight
            val top = (b - t - height) / 2
            val left = (r - l - width) / 2
            centerContainer!!.layout(left, top, left + width, top + height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children are measured with an exact height of 42dp whatever the parent's height spec.
        val height = MeasureSpec.makeMeasureSpec(
            (42 * density).toInt(), MeasureSpec.EXACTLY
        )

        val hPadding = paddingLeft + paddingRight
        var leftButtonWidth = 0
        if (navContainer != null) {
            // For the row's wrap-content width, this gives an at-most spec of the parent width
            // minus padding when that width is bounded.
            val childWidthMeasureSpec = getChildMeasureSpec(
                widthMeasureSpec, hPadding, navContainer!!.layoutParams.width
            )
            navContainer!!.measure(childWidthMeasureSpec, height)
            leftButtonWidth = navContainer!!.measuredWidth
        }
        if (centerContainer != null) {
            // Reserve the nav button width on both sides so the title stays centered
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            // Example: width 1080, padding 20 per side and a 100px row give 1080 - 200 - 40 = 840
            // for the column.
            val newWidthSpec = MeasureSpec.makeMeasureSpec(
                widthSize - Math.max(leftButtonWidth, 0) * 2 - hPadding,
                MeasureSpec.EXACTLY
            )
            centerContainer!!.measure(newWidthSpec, height)
        }

        setMeasuredDimension(widthMeasureSpec, height)
    }

    /**
     * Clearing the column removes the title and subtitle views too, and null leaves it empty; the
     * view's own layout params are used when present.
     */
    fun setCustomTitle(customTitle: View?) {
        this.customTitle = customTitle
        getCenterContainer().removeAllViews()
        customTitle?.let {
            val lp = it.layoutParams ?: createWrapLayoutParams()
            getCenterContainer().addView(it, lp)
        }
    }

    fun setShowBottomDivider(showBottomDivider: Boolean) {
        this.showBottomDivider = showBottomDivider
        // Android M and later use one divider background. Older versions use a separate drawable
        // and set the 10dp horizontal padding again after the swap. Without a divider the
        // background is plain ui_white.
        if (showBottomDivider) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                background = ContextCompat.getDrawable(context, R.drawable.ui_bg_title_bar_with_bottom_divider)
            } else {
                background = ContextCompat.getDrawable(
                    context, R.drawable.ui_bg_title_bar_with_bottom_divider_low_version
                )
                setPadding((10 * density).toInt(), 0, (10 * density).toInt(), 0)
            }
        } else {
            background = ColorDrawable(ContextCompat.getColor(context, R.color.ui_white))
        }
    }

    fun setSubtitle(subtitle: CharSequence?) {
        this.subtitle = subtitle
        // Null or blank text is stored without creating the view, and an existing subtitle view
        // keeps its previous text.
        if (subtitle != null && subtitle.isNotBlank()) {
            getSubTitleView().text = this.subtitle
        }
    }

    fun setSubtitleTextColor(subtitleTextColor: Int) {
        this.subtitleTextColor = subtitleTextColor
        // If the view does not exist yet, getSubTitleView applies this stored color when it
        // creates it.
        if (subtitleView != null) subtitleView!!.setTextColor(subtitleTextColor)
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
        // As with setSubtitle, blank text is stored without touching any existing title view.
        if (title != null && title.isNotBlank()) getTitleView().text = this.title
    }

    fun setTitleTextColor(titleTextColor: Int) {
        this.titleTextColor = titleTextColor
        if (titleView != null) titleView!!.setTextColor(titleTextColor)
    }
}

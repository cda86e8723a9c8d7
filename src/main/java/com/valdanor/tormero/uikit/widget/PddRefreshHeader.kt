/*
 * Renders the pull-to-refresh header for a SmartRefresh layout as a row holding a loading icon and
 * a hint label. The row is centered horizontally at the bottom, above 16 dp of padding. The layout
 * drives it through RefreshHeader callbacks. onStateChanged shows the pull hint and the icon on
 * idle or pull-down and hides the icon on finish. onStartAnimator spins the icon, and onFinish
 * stops it and shows the success or failure text. Unlike the footer, it keeps no no-more-data
 * state.
 */
package com.valdanor.tormero.uikit.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.valdanor.tormero.uikit.R

@SuppressLint("RestrictedApi")
class PddRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    /**
     * Hint texts are read each time a callback sets the label, so changing them affects only later
     * updates.
     */
    var pullRefeshHint: String = context.getString(R.string.ui_pull_to_refresh)
    var refreshSuccessHint: String = context.getString(R.string.ui_finish_refreshing)
    var refreshFailedHint: String = context.getString(R.string.ui_refresh_failed)
    /**
     * Read only once, at construction. Assigning this field later does not recolor the label;
     * setRefreshTextColor updates both.
     */
    var headTextColor = 0xFFABABAB.toInt()
    /**
     * Pixels per dp for the 48, 15 and 10 dp sizes. For example, at density 3.0 the minimum height
     * is 144 px.
     */
    private val density: Float = resources.displayMetrics.density
    private val hintText: TextView
    private val loadingIcon: ImageView

    init {
        hintText = TextView(context)
        hintText.setTextColor(headTextColor)
        // getDimension already returns pixels, so PX keeps the size from being scaled again.
        hintText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    hintText.getResources()
                            .getDimension(R.dimen.ui_text_size_extra_small)
                )
        hintText.setIncludeFontPadding(false)
        loadingIcon = ImageView(context)
        loadingIcon.setBackgroundResource(R.drawable.ui_ic_refresh_loading)

        // When the header is taller than its minimum, the row stays at the bottom rather than the
        // top.
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        // DensityUtil does its own dp conversion, while the other sizes here use the density
        // field.
        setPadding(0, 0, 0, DensityUtil.dp2px(16f))

        setBackgroundColor(ContextCompat.getColor(context, R.color.ui_bottom_layer_background))
        minimumHeight = (48 * density).toInt()

        val contentLayout = LinearLayout(context)
        contentLayout.setOrientation(HORIZONTAL)
        contentLayout.setGravity(Gravity.CENTER)
        val contentParams = LinearLayout.LayoutParams(
            (15 * density).toInt(),
            (15 * density).toInt()
        )
        contentParams.rightMargin = (10 * density).toInt()
        contentLayout.addView(loadingIcon, contentParams)
        contentLayout.addView(
            hintText, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addView(contentLayout)
    }

    override fun onInitialized(
        kernel: RefreshKernel,
        height: Int,
        extendHeight: Int
    ) { }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Scale
    }

    override fun setPrimaryColors(vararg colors: Int) {
        // noop
    }

    override fun onPulling(
        percent: Float,
        offset: Int,
        height: Int,
        extendHeight: Int
    ) { }

    override fun onHorizontalDrag(
        percentX: Float,
        offsetX: Int,
        offsetMax: Int
    ) { }

    /**
     * Keeps the stored color and the live label in step.
     */
    fun setRefreshTextColor(textColor: Int) {
        headTextColor = textColor
        hintText.setTextColor(textColor)
    }

    override fun onReleasing(
        percent: Float,
        offset: Int,
        height: Int,
        extendHeight: Int
    ) {
    }

    override fun onStartAnimator(
        refreshLayout: RefreshLayout,
        height: Int,
        extendHeight: Int
    ) {
        // Stops any earlier animation before starting a freshly loaded one.
        loadingIcon.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.ui_refresh_loading_anim)
        loadingIcon.startAnimation(animation)
    }

    override fun onReleased(
        refreshLayout: RefreshLayout?,
        height: Int,
        extendHeight: Int
    ) {

    }

    /**
     * 刷新完成
     * @return 延迟时间
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        loadingIcon.clearAnimation()
        hintText.text = if (success) refreshSuccessHint else refreshFailedHint
        // The doc comment calls this a delay. 500 asks for one, so the result text can stay
        // visible, whereas the footer returns 0.
        return 500
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout?,
        oldState: RefreshState?, newState: RefreshState?
    ) {
        when (newState) {
            // Both states reset the label and show again the icon that RefreshFinish hid, so the
            // next pull starts from the pull hint.
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                hintText.text = pullRefeshHint
                loadingIcon.visibility = View.VISIBLE
            }
            // Only the icon is hidden here. The result text from onFinish stays until the next
            // None or pull-down state.
            RefreshState.RefreshFinish -> loadingIcon.visibility = View.GONE
            else -> {

            }
        }
    }

}

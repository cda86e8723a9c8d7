/*
 * Renders the load-more footer for a SmartRefresh layout. It shows a centered row with a loading
 * icon and a hint label, and a divider image is stacked over the same center. The layout drives it
 * through RefreshFooter callbacks. onStartAnimator spins the icon, onFinish shows the success or
 * failure text and the divider, and onStateChanged resets the hint on idle or pull-up. A private
 * noMoreData flag, changed only by setNoMoreData, makes all three callbacks leave the views as
 * they are.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.valdanor.tormero.uikit.R

@SuppressLint("RestrictedApi")
class PddRefreshFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RefreshFooter {

    /**
     * The hint texts are public and can be replaced after construction. Each is read only when a
     * callback next sets the label, so text already on screen doesn't change.
     */
    var pullUpHint: String = context.getString(R.string.ui_pull_up_to_load_more)
    var noMoreDataHint: String = context.getString(R.string.ui_no_more_data)
    var loadSuccessHint: String = context.getString(R.string.ui_finish_loading)
    var loadFailedHint: String = context.getString(R.string.ui_load_failed)
    private var noMoreData: Boolean = false
    /**
     * Pixels per dp, used to turn the 48, 15 and 10 dp sizes into pixels. For example, at density
     * 2.0 the icon is 30 px square.
     */
    private val density = resources.displayMetrics.density
    private val loadingIcon: ImageView
    private val hintView: TextView
    private val dividerIcon: ImageView

    init {
        loadingIcon = ImageView(context)
        loadingIcon.setBackgroundResource(R.drawable.ui_ic_refresh_loading)
        hintView = TextView(context)
        hintView.setTextColor(0xFFABABAB.toInt())
        // getDimension already returns pixels, so the size is set as PX to avoid scaling it a
        // second time.
        hintView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    hintView.getResources()
                            .getDimension(R.dimen.ui_text_size_extra_small)
                )
        hintView.setIncludeFontPadding(false)
        dividerIcon = ImageView(context)
        dividerIcon.setBackgroundResource(R.drawable.ui_ic_refresh_footer_divider)

        setBackgroundColor(ContextCompat.getColor(context, R.color.ui_bottom_layer_background))
        minimumHeight = (48 * density).toInt()

        // Both children of this frame share one params object, so the row and the divider are each
        // centered on the same spot and overlap. Visibility decides which of them is seen.
        val wrapContent =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        wrapContent.gravity = Gravity.CENTER
        val contentLayout = LinearLayout(context)
        contentLayout.gravity = Gravity.CENTER
        val contentParams = LinearLayout.LayoutParams(
            (15 * density).toInt(),
            (15 * density).toInt()
        )
        contentParams.rightMargin = (10 * density).toInt()
        contentLayout.addView(loadingIcon, contentParams)
        contentLayout.addView(
            hintView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addView(contentLayout, wrapContent)
        addView(dividerIcon, wrapContent)
    }

    override fun onInitialized(
        kernel: RefreshKernel,
        height: Int,
        extendHeight: Int
    ) {
    }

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
    ) {
    }

    override fun onHorizontalDrag(
        percentX: Float,
        offsetX: Int,
        offsetMax: Int
    ) {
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
        // Skipped while no-more-data is flagged, so a load start can't overwrite that hint with
        // the pull-up text.
        if (!noMoreData) {
            dividerIcon.visibility = View.GONE
            loadingIcon.visibility = View.VISIBLE
            hintView.text = pullUpHint
            val animation = AnimationUtils.loadAnimation(context, R.anim.ui_refresh_loading_anim)
            loadingIcon.startAnimation(animation)
        }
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
        if (!noMoreData) {
            hintView.text = if (success) loadSuccessHint else loadFailedHint
            loadingIcon.clearAnimation()
            loadingIcon.visibility = View.GONE
            dividerIcon.visibility = View.VISIBLE
        }
        // The doc comment says the result is a delay. Returning 0 asks for none, unlike the
        // header's 500.
        return 0
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout?,
        oldState: RefreshState?,
        newState: RefreshState?
    ) {
        if (!noMoreData) {
            // Only idle and pull-up reset the label and hide the divider. Every other state keeps
            // whatever onStartAnimator or onFinish last set.
            when (newState) {
                RefreshState.PullUpToLoad -> {
                    hintView.text = pullUpHint
                    dividerIcon.visibility = View.GONE
                }
                RefreshState.None -> {
                    hintView.text = pullUpHint
                    dividerIcon.visibility = View.GONE
                }
                else -> {

                }
            }
        }
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // Acts only when the flag changes, so repeating the same value keeps the current text.
        // Clearing the flag shows the pull-up hint but leaves the icon hidden and the divider
        // shown until onStartAnimator or onStateChanged runs.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData
            hintView.text = if (noMoreData) noMoreDataHint else pullUpHint
            loadingIcon.clearAnimation()
            loadingIcon.visibility = View.GONE
            dividerIcon.visibility = View.VISIBLE
        }
        // Reports true whether or not the flag changed.
        return true
    }

}

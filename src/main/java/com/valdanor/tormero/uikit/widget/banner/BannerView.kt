/*
 * Builds a banner from a CustomViewPager and a row of indicator images, placing the row either
 * over the pager's bottom edge or below it, depending on the indicator location attribute read at
 * construction. Styling, the auto-scroll interval and the auto-scroll flag come from XML
 * attributes, while the pager adapter, the indicator views and the listener are set from outside
 * after construction. startAutoScroll and stopAutoScroll share the isAutoScrolling flag and the
 * autoScrollJob coroutine. updateIndicator switches one indicator between its selected and
 * unselected size and drawable. Exposure reports go through the companion dispatchExposure to the
 * listener, shifted down by one position.
 */
package com.valdanor.tormero.uikit.widget.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import ui.widget.banner.BannerPagerAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.valdanor.tormero.uikit.R
import com.valdanor.tormero.uikit.viewpager.CustomViewPager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * 触发指定位置的曝光事件
         */
        @JvmStatic
        fun dispatchExposure(bannerView: BannerView, currentItem: Int) {
            bannerView.setExposureEvent(currentItem)
        }

    }

    var lastSelectedPosition = DEFAULT_INDEX
    var pendingPosition = DEFAULT_INDEX

    lateinit var mViewPager: CustomViewPager

    /**
     * 自动滚动的任务
     */
    private var autoScrollJob: Job? = null

    private var isAutoScrolling = false

    var attached = false

    /**
     * 保存正确顺序指示器视图集合
     */
    val indicatorViews = ArrayList<RoundedImageView>()

    /**
     * 指示器的位置
     */
    private var indicatorLocation = 2

    /**
     * Milliseconds between automatic page advances, so 5 * 1000 gives five seconds; the XML
     * attribute or setAutoScrollInterval replaces it.
     */
    private var autoScrollInterval: Long = 5 * 1000

    var shouldAutoScroll = false

    lateinit var mIndicatorsContainer: LinearLayout

    private var indicatorBottomMargin = 0

    lateinit var mViewPagerAdapter: BannerPagerAdapter

    var bannerListener: BannerListener? = null

    /**
     * 自定义指示器选中和未选中的样式
     */
    var selectedDrawable: Drawable? = null
    var unselectedDrawable: Drawable? = null

    /**
     * Unselected indicator height, which initIndicators also uses as the height of the whole
     * indicator container.
     */
    var indicatorHeight = 0
    var selectedIndicatorWidth = 0
    var selectedIndicatorHeight = 0
    private var indicatorWidth = 0
    var indicatorSpace = 0


    interface BannerListener {
        fun onBannerExposed(position: Int)

        fun onBannerSelected(index: Int)
    }

    init {
        //设置默认值
        gravity = Gravity.CENTER_HORIZONTAL
        // The typed array is recycled in the finally block, so it is released even if reading an
        // attribute throws; every dimension except the spacing falls back to a resource default.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BannerView)
        try {
            //indicator
            indicatorBottomMargin = ta.getDimensionPixelSize(
                R.styleable.BannerView_banner_indicator_margin_bottom,
                resources.getDimensionPixelOffset(R.dimen.margin_3)
            )
            selectedDrawable =
                ta.getDrawable(R.styleable.BannerView_banner_indicator_selected_drawable)
            unselectedDrawable =
                ta.getDrawable(R.styleable.BannerView_banner_indicator_unselected_drawable)

            indicatorHeight = ta.getDimensionPixelSize(
                R.styleable.BannerView_banner_indicator_height,
                resources.getDimensionPixelOffset(R.dimen.length_5)
            )
            selectedIndicatorWidth = ta.getDimensionPixelSize(
                R.styleable.BannerView_banner_indicator_selectedWidth,
                resources.getDimensionPixelOffset(R.dimen.length_5)
            )
            selectedIndicatorHeight = ta.getDimensionPixelSize(
                R.styleable.BannerView_banner_indicator_selectedHeight,
                resources.getDimensionPixelOffset(R.dimen.length_5)
            )
            indicatorWidth = ta.getDimensionPixelSize(
                R.styleable.BannerView_banner_indicator_width,
                resources.getDimensionPixelOffset(R.dimen.length_5)
            )
            indicatorSpace =
                ta.getDimensionPixelSize(R.styleable.BannerView_banner_indicator_space, 0)

            //indicator location
            indicatorLocation =
                ta.getInt(R.styleable.BannerView_banner_view_indicator_location, 2)
            //auto scroll
            autoScrollInterval = ta.getInt(
                R.styleable.BannerView_banner_view_auto_scroll_delay_time,
                5 * 1000
            ).toLong()
            shouldAutoScroll =
                ta.getBoolean(R.styleable.BannerView_banner_view_should_auto_scroll, false)
        } finally {
            ta.recycle()
        }

        // The order of creation sets the child order. With 2, the pager is added first and the
        // indicators after it, so they draw on top of it. With 1, the indicators are added first
        // and get the id that the pager's ABOVE rule points at. Any other value creates neither
        // view, so both lateinit properties stay unset.
        when (indicatorLocation) {
            2 -> {
                initViewPager(context)
                initIndicators(context)
            }
            1 -> {
                initIndicators(context)
                initViewPager(context)
            }
        }
    }

    /**
     * 设置曝光埋点
     */
    private fun setExposureEvent(position: Int) {
        // Positions 0 and indicatorViews.size - 1 are skipped, and every other position is
        // reported one lower: with five indicator views, positions 1 to 3 are reported as 0 to 2.
        if (position == 0 || position == indicatorViews.size - 1) {
            return
        }
        bannerListener?.let {
            if (mViewPagerAdapter.isResource) {
                it.onBannerExposed(position - 1)
            } else {
                it.onBannerExposed(position - 1)
            }
        }
    }

    fun initIndicators(context: Context) {
        mIndicatorsContainer = LinearLayout(context)
        // The container is a horizontal row centred at the parent's bottom, as wide as its content
        // and indicatorHeight tall.
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, indicatorHeight)
        layoutParams.addRule(CENTER_HORIZONTAL)
        layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        when (indicatorLocation) {
            2 -> {
                // viewpager里面
                layoutParams.bottomMargin = indicatorBottomMargin
            }
            1 -> {
                // viewgroup里面
                mIndicatorsContainer.id = R.id.banner_view_indicator_container
            }
        }
        mIndicatorsContainer.gravity = Gravity.CENTER
        mIndicatorsContainer.orientation = LinearLayout.HORIZONTAL
        addView(mIndicatorsContainer, layoutParams)
    }

    fun initViewPager(context: Context) {
        mViewPager = CustomViewPager(context)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(ALIGN_PARENT_TOP)
        // In the below-pager layout, the pager fills the space above the indicator container, with
        // a fixed margin between them.
        if (1 == indicatorLocation) {
            layoutParams.addRule(ABOVE, R.id.banner_view_indicator_container)
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.margin_15)
        }
        addView(mViewPager, layoutParams)
    }

    fun stopAutoScroll() {
        autoScrollJob?.cancel()
        isAutoScrolling = false
    }

    fun startAutoScroll() {
        // While the flag is set, repeated calls do nothing until stopAutoScroll clears it.
        if (isAutoScrolling) {
            //正在滚动
            return
        }
        autoScrollJob?.cancel()
        autoScrollJob =
            (mViewPager.context as? FragmentActivity)?.lifecycleScope?.launch {
                while (true) {
                    delay(autoScrollInterval)
                    val currentItem = mViewPager.currentItem
                    // After each wait, the pager moves one page forward, for example from item 3
                    // to item 4 after 5000 ms; the loop itself never wraps the index.
                    mViewPager.currentItem = currentItem + 1
                }
            }
        isAutoScrolling = true
    }

    /**
     * 更新指示器样式
     */
    fun updateIndicator(isSelected: Boolean, view: View) {
        if (isSelected) {
            // The cast requires the view to sit in a LinearLayout such as mIndicatorsContainer.
            val lp = view.layoutParams as LinearLayout.LayoutParams
            lp.height = selectedIndicatorHeight
            lp.width = selectedIndicatorWidth
            view.background = selectedDrawable
            // Assigning the modified params back makes the new width and height take effect.
            view.layoutParams = lp
        } else {
            val lp = view.layoutParams as LinearLayout.LayoutParams
            lp.width = indicatorWidth
            lp.height = indicatorHeight
            view.background = unselectedDrawable
            view.layoutParams = lp
        }
    }

    /**
     * A running loop uses the new value on its next wait, because it reads the field on each
     * iteration.
     */
    fun setAutoScrollInterval(autoScrollInterval: Long) {
        this.autoScrollInterval = autoScrollInterval
    }
}

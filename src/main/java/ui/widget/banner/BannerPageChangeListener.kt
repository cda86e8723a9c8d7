/*
 * Keeps a looping banner's pager, indicators and auto-scroll in step. Pages are read as real items
 * with one padded copy at each end of indicatorViews.size. When scrolling settles on an end page,
 * the pager jumps without animation to the matching real page. Each selected page maps to a
 * zero-based indicator index, whose dot is switched on while the previous one is switched off. A
 * drag pauses auto-scroll and sets attached, so only the next idle state after a drag resumes it.
 */
package ui.widget.banner

import androidx.viewpager.widget.ViewPager
import com.valdanor.tormero.uikit.widget.banner.BannerView

class BannerPageChangeListener(val banner: BannerView) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_DRAGGING //拖拽状态
            -> {
                banner.stopAutoScroll()
                banner.attached = true
            }
            ViewPager.SCROLL_STATE_IDLE //空闲状态
            -> {
                if (banner.attached) {
                    banner.startAutoScroll()
                    banner.attached = false
                }
            }
        }
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val indicatorViews = banner.indicatorViews
        if (indicatorViews != null) {
            val size = indicatorViews.size
            // With size 5, settling on page 0 jumps to page 3 and settling on page 4 jumps to page
            // 1.
            if (positionOffset == 0f) {
                //最左边  往右滑动
                if (position == 0)
                    banner.mViewPager.setCurrentItem(size - 2, false)
                else if (position == size - 1) {
                    banner.mViewPager.setCurrentItem(1, false)
                }
            }
        }

    }


    override fun onPageSelected(position: Int) {
        val indicatorViews = banner.indicatorViews
        if (indicatorViews != null) {
            val size = indicatorViews.size
            // With size 5, page 0 maps to indicator 2, page 4 to indicator 0, and page 2 to
            // indicator 1.
            if (position == 0) {
                //position==0是轮播数据中的最后一条（正常），position 等于轮播数据长度+1的时候是轮播数据中的第一条数据（，这里其实是轮播数据长度+2）
                banner.pendingPosition = size - 3
            } else if (position == size - 1) {
                banner.pendingPosition = 0
            } else {
                banner.pendingPosition = position - 1
            }
            if (banner.pendingPosition != banner.lastSelectedPosition) {
                val pendingChild = banner.mIndicatorsContainer.getChildAt(banner.pendingPosition)
                val lastSelectedChild = banner.mIndicatorsContainer.getChildAt(banner.lastSelectedPosition)
                if (pendingChild != null && lastSelectedChild != null) {
                    banner.updateIndicator(true, pendingChild)
                    banner.updateIndicator(false, lastSelectedChild)
                    banner.lastSelectedPosition = banner.pendingPosition
                }
            }
        }
        // Exposure is dispatched for every selected page, padded end pages included, using the raw
        // pager position.
        BannerView.dispatchExposure(banner, position)
    }
}

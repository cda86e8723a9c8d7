/*
 * Ties banner auto-scrolling to the fragment's visibility: scrolling starts when the fragment
 * becomes visible and stops when it is hidden.
 */
package app.home.category.adapter

import com.valdanor.tormero.home.ui.CategoryFragment

class FragmentToggleListener(private val bannerHolder: BannerViewHolder) : CategoryFragment.UserVisibleListener {

    override fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible) {
            bannerHolder.bannerView.startAutoScroll()
        } else {
            bannerHolder.bannerView.stopAutoScroll()
        }
    }
}

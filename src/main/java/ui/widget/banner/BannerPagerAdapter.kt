/*
 * Pager adapter that shows the RoundedImageView pages held in imageViews, a list the caller fills.
 * The constructor only stores the model's URL or resource-id list, chosen by isResourceId, and
 * leaves the other null.
 */
package ui.widget.banner

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.makeramen.roundedimageview.RoundedImageView

class BannerPagerAdapter(bannerDataModel: BannerDataModel) : PagerAdapter() {
    val isResource: Boolean
    var urls: List<String>? = null
        private set
    var resourceIds: List<Int>? = null
        private set

    val imageViews = mutableListOf<RoundedImageView>()

    init {
        isResource = bannerDataModel.isResourceId
        if (isResource) {
            resourceIds = bannerDataModel.imageResIds
        } else {
            urls = bannerDataModel.imageUrls
        }
    }


    /**
     * The page count follows imageViews, not the stored URL or id lists.
     */
    override fun getCount(): Int {
        return imageViews.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Detaches the reused view from any former parent before adding it, since a view can have only
     * one parent; a position outside imageViews throws.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = imageViews[position]
        val parent = view.parent as ViewGroup?
        parent?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Page views are kept in imageViews and reused, so nothing is removed here
    }
}

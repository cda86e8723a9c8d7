/*
 * Holds the row view for a banner and looks up its BannerView once, when the holder is created.
 */
package app.home.category.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.valdanor.tormero.home.R
import com.valdanor.tormero.uikit.widget.banner.BannerView

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val bannerView: BannerView = itemView.findViewById(R.id.bannerView)
}

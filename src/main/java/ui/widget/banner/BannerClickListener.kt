/*
 * Reports a click to the banner's listener using the shared IntRef's value at click time, not at
 * creation.
 */
package ui.widget.banner

import android.view.View
import com.valdanor.tormero.uikit.widget.banner.BannerView
import kotlin.jvm.internal.Ref

class BannerClickListener(val banner: BannerView, val index: Ref.IntRef) : View.OnClickListener {
    override fun onClick(v: View) {
        banner.bannerListener?.onBannerSelected(index.element)
    }
}

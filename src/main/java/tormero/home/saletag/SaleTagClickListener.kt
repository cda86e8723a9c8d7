/*
 * Handles a tap on a sale tag. It first notifies the optional GoodsOptionCallback with the tag,
 * then builds a router for routeUrl, casts it to RealRouter and launches it from the tag view's
 * context.
 */
package tormero.home.saletag

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import com.valdanor.tormero.common_widget.widget.TopSaleTagView
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import app.goods.callback.GoodsOptionCallback
import app.route.target.RealRouter

class SaleTagClickListener(
    private val tagView: TopSaleTagView,
    private val listener: GoodsOptionCallback?,
    private val tag: GoodsInfo.NetworkUnifiedTagVO.TagDTO,
    private val routeUrl: String?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onTagClicked(tag)
        (PlaybackStateCompatApi21.buildRouter(routeUrl) as RealRouter).go(tagView.context)
    }

}

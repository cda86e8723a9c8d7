/*
 * Shows up to six goods cards, each with an image, title, optional coupon badge and a price after
 * the coupon. onCreateViewHolder inflates the item layout, and GoodsViewHolder looks up its views
 * once. onBindViewHolder then fills them from goodsList and attaches a new GoodsClickListener
 * carrying the bound item and position, which reports clicks through listener. Prices are stored
 * as whole numbers and divided by 100 for display.
 */
package app.search.adapter

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.home.common.listener.ItemActionListener
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.pinduoduo.tracker.ImStrings

class GoodsAdapter(
    val goodsList: List<GoodsInfo>,
    val listener: ItemActionListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caps the list at six rows: eight goods give 6, four give 4, and an empty list gives 0.
     */
    override fun getItemCount(): Int {
        return if (goodsList.size < 6) {
            goodsList.size
        } else {
            6
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as GoodsViewHolder) {
            val goodsInfo = goodsList[position]
            // With no picture the load is skipped and the placeholder is shown instead.
            if (goodsInfo.goodsPic?.isNotEmpty() == true) {
                Glide.with(rootView.context)
                    .load(goodsInfo.goodsPic)
                    .placeholder(R.drawable.home_ic_goods_placeholder)
                    .error(R.drawable.home_ic_goods_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtil.dpToPx(3f))))
                    .into(goodsImage)
            } else {
                // Clearing first cancels any load still pending on this recycled ImageView, so an
                // image from an earlier binding cannot land over the placeholder.
                Glide.with(rootView.context).clear(goodsImage)
                goodsImage.setImageResource(R.drawable.home_ic_goods_placeholder)
            }
            goodsTitle.text = goodsInfo.goodsName
            // A zero couponPrice hides both the coupon badge and its price label, and any other
            // value shows them; both branches set visibility because the view holder is reused.
            if (goodsInfo.couponPrice != 0) {
                couponView.background = ContextCompat.getDrawable(
                    rootView.context, R.drawable.home_bg_hot_goods_channel_coupon
                )
                // couponPrice is divided by 100.0 before formatting, so 500 becomes 5.0.
                couponView.text = ImStrings.getFormattedString(
                    R.string.home_goods_coupon_formatted,
                    PlaybackStateCompatApi21.formatNumber(goodsInfo.couponPrice * 1.0 / 100)
                )
                couponView.visibility = View.VISIBLE
                priceLabel.visibility = View.VISIBLE
            } else {
                couponView.visibility = View.GONE
                priceLabel.visibility = View.GONE
            }
            // Example: goodsFactPrice 1990 and couponPrice 500 give 14.9. When the coupon equals
            // or exceeds the price, the result drops below 0.01 and is raised to 0.01.
            var afterPrice = (goodsInfo.goodsFactPrice - goodsInfo.couponPrice) * 1.0 / 100
            if (afterPrice < 0.01) {
                afterPrice = 0.01
            }
            priceView.text = PlaybackStateCompatApi21.formatNumber(afterPrice)

            // The listener captures position at bind time, so it reports the index from the latest
            // bind.
            rootView.setOnClickListener(GoodsClickListener(this@GoodsAdapter, goodsInfo, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.home_feed_adapter_hot_goods_channel_item, parent, false
        )
        return GoodsViewHolder(view)
    }

    inner class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val goodsImage: ImageView = rootView.findViewById(R.id.iv_goods_image)
        val goodsTitle: TextView = rootView.findViewById(R.id.tv_goods_main_title)
        val couponView: TextView = rootView.findViewById(R.id.tv_goods_coupon)
        val priceView: TextView = rootView.findViewById(R.id.tv_goods_after_coupon_price)
        val priceLabel: TextView = rootView.findViewById(R.id.tv_goods_after_coupon_pre)
    }
}

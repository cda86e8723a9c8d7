/*
 * Fills one goods card in a RecyclerView list from a GoodsInfo: image, title, sales, up to two
 * coupon or commission tips, the price after coupons, earnings, a selection toggle and
 * server-driven tags. The holder's views are reused across items, so bind sets or resets every
 * view it touches on each call rather than relying on layout defaults. Clicks on the card, the
 * earn area, the selection area and a jump-enabled tag each go through a small listener class that
 * captures the GoodsInfo at bind time and forwards to the optional ItemActionListener.
 */
package app.home.category.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.KvStore
import app.home.common.listener.ItemActionListener
import app.home.search.CommissionFormatter
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.widget.SquareImageView
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.pinduoduo.tracker.ImStrings
import java.math.BigDecimal

class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looks up each child view with findViewById on every call, so bind can run repeatedly on a
     * recycled holder; position reaches only the whole-card click listener.
     */
    @SuppressLint("GlideUsage")
    fun bind(goodsInfo: GoodsInfo, listener: ItemActionListener?, position: Int) {
        // Uses the same placeholder while loading and on failure, and rounds the corners by 3dp
        // converted to pixels, so a missing or broken goodsPic still yields a filled square.
        Glide.with(itemView).load(goodsInfo.goodsPic)
            .placeholder(R.drawable.home_ic_goods_placeholder)
            .error(R.drawable.home_ic_goods_placeholder)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(
                ScreenUtil.dpToPx(3.0f))))
            .into(itemView.findViewById<SquareImageView>(R.id.iv_feed_goods_image))
        itemView.findViewById<TextView>(R.id.tv_feed_goods_main_title).text = goodsInfo.goodsName
        // A "0" tip is treated like a blank one, so items with no recorded sales hide the line
        // instead of showing a zero count.
        if (!goodsInfo.salesTip.isNullOrBlank() &&
            goodsInfo.salesTip != "0")
        {
            itemView.findViewById<TextView>(R.id.tv_feed_goods_sales)
                .text = ImStrings.getFormattedString(
                    R.string.home_goods_sales_formatted,
                    goodsInfo.salesTip
                )
            itemView.findViewById<TextView>(R.id.tv_feed_goods_sales).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_feed_goods_sales).visibility = View.GONE
        }

        // init state according to coupon data
        val priceAfterCoupon = (goodsInfo.goodsFactPrice - goodsInfo.cashCouponPrice -
                goodsInfo.couponPrice) * 1.0 / 100
        // A positive activity promotion rate takes priority over the regular goods rate; the
        // chosen value is divided by ten, so for example 55 becomes 5.5 for display.
        val rate = (if (goodsInfo.activityPromotionRateCompat() > BigDecimal.ZERO) {
            goodsInfo.activityPromotionRateCompat()
        } else goodsInfo.goodsRateCompat()).divide(BigDecimal.TEN).toDouble()
        // Next free slot in tipViews; each tip that applies takes the next slot in the order cash
        // coupon, coupon, commission.
        var viewPos = 0
        // Two slots are enough: the commission tip requires cashCouponPrice to be zero, so at most
        // two of the three tips can apply together.
        val tipViews = arrayOf(
            itemView.findViewById<TextView>(R.id.tv_feed_goods_coupon),
            itemView.findViewById<TextView>(R.id.tv_feed_goods_fee)
        )
        if (goodsInfo.cashCouponPrice > 0) {
            tipViews[viewPos].apply {
                visibility = View.VISIBLE
                text = ImStrings.getFormattedString(
                    R.string.home_goods_cash_coupon_formatted,
                    PlaybackStateCompatApi21.formatNumber(goodsInfo.cashCouponPrice * 1.0 / 100)
                )
            }
            viewPos++
        }
        if (goodsInfo.couponPrice > 0) {
            tipViews[viewPos].apply {
                visibility = View.VISIBLE
                text = ImStrings.getFormattedString(
                    R.string.home_goods_coupon_formatted,
                    PlaybackStateCompatApi21.formatNumber(goodsInfo.couponPrice * 1.0 / 100)
                )
            }
            viewPos++
        }
        // The Math.max below lifts any positive rate under 0.1 to 0.1, so 0.04 shows as 0.1 and a
        // tiny commission never prints as zero.
        if (rate > 0 && goodsInfo.cashCouponPrice == 0) {
            tipViews[viewPos].apply {
                visibility = View.VISIBLE
                text = ImStrings.getFormattedString(
                    R.string.home_goods_fee_formatted,
                    CommissionFormatter.shortFormat.format(Math.max(0.1, rate))
                )
            }
            viewPos++
        }
        // Hides slots left unused by this item, which an earlier item bound to this holder may
        // have shown.
        for (i in viewPos until tipViews.size) {
            tipViews[i].visibility = View.GONE
        }
        when {
            // The price prefix follows the same priority as the tips: a cash coupon wins over a
            // regular coupon, and with neither the prefix is hidden so the bare price stands
            // alone.
            goodsInfo.cashCouponPrice > 0 -> itemView.findViewById<TextView>(R.id.tv_feed_goods_after_coupon_pre).apply {
                text = ImStrings.getString(R.string.home_goods_cash_coupon_price_prefix)
                visibility = View.VISIBLE
            }
            goodsInfo.couponPrice > 0 -> itemView.findViewById<TextView>(R.id.tv_feed_goods_after_coupon_pre).apply {
                text = ImStrings.getString(R.string.home_goods_price_title_new)
                visibility = View.VISIBLE
            }
            else -> itemView.findViewById<TextView>(R.id.tv_feed_goods_after_coupon_pre).visibility =
                View.GONE
        }
        // Example: goodsFactPrice 1999, no cash coupon and couponPrice 500 give (1999 - 500) / 100
        // = 14.99; any result below 0.01, including a negative one when coupons exceed the price,
        // is shown as 0.01.
        itemView.findViewById<TextView>(R.id.tv_feed_goods_after_coupon_price).text =
            PlaybackStateCompatApi21.formatNumber(if (priceAfterCoupon < 0.01) 0.01 else priceAfterCoupon)
        // marketFeeCompat is divided by 100 the same way as the prices before CommissionFormatter
        // formats it.
        val amount = goodsInfo.marketFeeCompat() * 1.0 / 100
        itemView.findViewById<TextView>(R.id.tv_feed_goods_earn).text =
            CommissionFormatter.formatCommission(amount)

        // selection information
        val preSelectionState = !KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
            .isNullOrBlank() && !KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank()
        // The selection control appears only when both stored ids are non-blank; otherwise it
        // stays hidden and the click listener set at the end cannot be reached.
        if (preSelectionState) {
            itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_selection).visibility = View.VISIBLE
            // isSelected drives the container's selected state for a collected item, and the add
            // icon is hidden so only the already-selected text remains.
            if (goodsInfo.collected) {
                itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_selection).apply {
                    isSelected = true
                }
                itemView.findViewById<ImageView>(R.id.iv_feed_goods_selection).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_feed_goods_selection).apply {
                    text = ImStrings.getString(R.string.home_selection_has_selected)
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_selection).apply {
                    isSelected = false
                }
                itemView.findViewById<ImageView>(R.id.iv_feed_goods_selection).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_feed_goods_selection).apply {
                    text = ImStrings.getString(R.string.home_selection_text)
                }
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_selection).visibility = View.GONE
        }

        // tag information
        itemView.findViewById<ImageView>(R.id.iv_feed_goods_main_title).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_service_tag).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_tag).visibility = View.GONE
        // Sales is reshown here only when the salesTip check above passed, so a blank or "0" tip
        // keeps the sales view hidden; a type-2 tag may still hide it again.
        itemView.findViewById<TextView>(R.id.tv_feed_goods_sales).visibility =
            if (!goodsInfo.salesTip.isNullOrBlank() && goodsInfo.salesTip != "0") View.VISIBLE else View.GONE
        // Clears service-tag TextViews added by a previous bind; without it each rebind would
        // append another set of tags.
        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_service_tag).removeAllViews()
        // Tags are applied in list order, so for repeated types the last one wins for the single
        // title image and the type-2 row, while type-1 tags accumulate; other types are ignored.
        goodsInfo.networkUnifiedTagVO?.tagDTOs?.forEach { tagDTO ->
            when(tagDTO.jinbaoTagType) {
                0 -> {
                    Glide.with(itemView).load(tagDTO.url)
                        .into(itemView.findViewById<ImageView>(R.id.iv_feed_goods_main_title))
                    itemView.findViewById<ImageView>(R.id.iv_feed_goods_main_title).visibility = View.VISIBLE
                }
                // Builds a fresh 12sp TextView per tag, grey when no color is given; a non-blank
                // color that Color.parseColor cannot read makes it throw.
                1 -> {
                    itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_service_tag).addView(
                        TextView(itemView.context).apply {
                            this.text = tagDTO.text
                            this.textSize = 12f
                            this.setTextColor(
                                Color.parseColor(
                                    if (tagDTO.color.isNullOrBlank()) "#9C9C9C" else tagDTO.color))
                        }
                    )
                    itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_service_tag).visibility = View.VISIBLE
                }
                // Type 2 fills the single tag row, with a leading image only when the tag has a
                // url and a trailing jump icon only when tagJumpUrl is set.
                2 -> {
                    if (tagDTO.url.isNullOrBlank()) {
                        itemView.findViewById<ImageView>(R.id.iv_feed_goods_tag_start).visibility = View.GONE
                    } else {
                        Glide.with(itemView).load(tagDTO.url)
                            .into(itemView.findViewById<ImageView>(R.id.iv_feed_goods_tag_start))
                        itemView.findViewById<ImageView>(R.id.iv_feed_goods_tag_start).visibility = View.VISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.tv_feed_goods_tag).text = tagDTO.text
                    if (goodsInfo.tagJumpUrl.isNullOrBlank()) {
                        itemView.findViewById<ImageView>(R.id.iv_feed_goods_tag_end).visibility = View.GONE
                        // Clearing the listener matters on recycled holders, where a jump listener
                        // from an earlier item would otherwise stay attached.
                        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_tag).setOnClickListener(null)
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_feed_goods_tag_end).apply {
                            background = ContextCompat.getDrawable(
                                itemView.context, R.drawable.home_ic_jump)
                            visibility = View.VISIBLE
                        }
                        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_tag).setOnClickListener(
                            TagClickListener(listener, goodsInfo))
                    }
                    itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_tag).visibility = View.VISIBLE
                    // The tag row takes the place of the sales line, overriding the visibility
                    // restored above.
                    itemView.findViewById<TextView>(R.id.tv_feed_goods_sales).visibility = View.GONE
                }
            }
        }

        // add listener
        itemView.setOnClickListener(GoodsClickListener(listener, goodsInfo, position))
        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_earn).setOnClickListener(
            EarnClickListener(listener, goodsInfo))
        itemView.findViewById<LinearLayout>(R.id.ll_feed_goods_selection).setOnClickListener(
            SelectionClickListener(listener, goodsInfo))
    }

    /**
     * Forwards a click with the view id, the fixed value 8, the captured item and its adapter
     * position; nothing happens when no listener was supplied.
     */
    class GoodsClickListener(private val listener: ItemActionListener?,
                private val goodsInfo: GoodsInfo, private val position: Int)
        : View.OnClickListener
    {
        override fun onClick(v: View) {
            listener?.onAction(v.id, 8, goodsInfo, position)
        }
    }

    /**
     * Like the selection and tag listeners, skips a null listener and otherwise passes the view
     * id, 8, the item, 0, 8 and null to PlaybackStateCompatApi21.notifyItemWithDefaults, without
     * the adapter position.
     */
    class EarnClickListener(private val listener: ItemActionListener?,
                             private val goodsInfo: GoodsInfo)
        : View.OnClickListener
    {
        override fun onClick(v: View) {
            if (listener != null) {
                PlaybackStateCompatApi21.notifyItemWithDefaults(listener, v.id, 8, goodsInfo, 0, 8, null)
            }
        }
    }

    class SelectionClickListener(private val listener: ItemActionListener?,
                            private val goodsInfo: GoodsInfo)
        : View.OnClickListener
    {
        override fun onClick(v: View) {
            if (listener != null) {
                PlaybackStateCompatApi21.notifyItemWithDefaults(listener, v.id, 8, goodsInfo, 0, 8, null)
            }
        }
    }

    class TagClickListener(private val listener: ItemActionListener?,
                                 private val goodsInfo: GoodsInfo)
        : View.OnClickListener
    {
        override fun onClick(v: View) {
            if (listener != null) {
                PlaybackStateCompatApi21.notifyItemWithDefaults(listener, v.id, 8, goodsInfo, 0, 8, null)
            }
        }
    }
}

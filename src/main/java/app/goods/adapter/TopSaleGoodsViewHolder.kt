/*
 * Binds one ranked best-seller row: bind fills the image, rank badge, highlighted sales hint,
 * name, coupon and original prices, earnings, divider, price tags and top tags from one GoodsInfo,
 * and wires the row click to GoodsActionCallback. Adapter code builds the holder through create
 * and then calls bind for each position. The position passed to bind drives the rank badge and
 * number and is handed back on click. Prices arrive as integers in hundredths and are divided by
 * 100 before formatting.
 */
package app.goods.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsOptionCallback
import app.home.search.CommissionFormatter
import ui.goods.GoodsTagBinder
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdanor.tormero.common_widget.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.pinduoduo.tracker.ImStrings

/**
 * 热销商品样式
 */
class TopSaleGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val goodsImage: ImageView = itemView.findViewById(R.id.common_widget_iv_goods_image)
    private val hotTag: TextView = itemView.findViewById(R.id.common_widget_tv_goods_hot_content)
    private val goodsName: TextView = itemView.findViewById(R.id.common_widget_tv_goods_name)
    private val topTagContainer: LinearLayout = itemView.findViewById(R.id.common_widget_ll_goods_top_tag_container)
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.common_widget_ll_goods_tag_container)
    private val afterCouponPreView: TextView = itemView.findViewById(R.id.common_widget_tv_goods_after_coupon_pre)
    private val afterCouponPriceView: TextView = itemView.findViewById(R.id.common_widget_tv_goods_after_coupon_price)
    private val normalPriceView: TextView = itemView.findViewById(R.id.common_widget_tv_goods_normal_price)
    private val earnPriceView: TextView = itemView.findViewById(R.id.common_widget_tv_goods_earn_price)
    private val rankImage: ImageView = itemView.findViewById(R.id.common_widget_iv_goods_rank)
    private val rankText: TextView = itemView.findViewById(R.id.common_widget_tv_goods_rank)
    private val divider: View = itemView.findViewById(R.id.common_widget_iv_goods_divider)

    @SuppressLint("SetTextI18n")
    fun bind(
        goodsInfo: GoodsInfo,
        position: Int,
        showDivider: Boolean,
        callback: GoodsActionCallback?,
        optionCallback: GoodsOptionCallback?
    ) {
        val context = itemView.context
        // The request runs only when a picture address is present; a blank address leaves the
        // ImageView as it is.
        if (!goodsInfo.goodsPic.isNullOrBlank()) {
            // 图片
            Glide.with(context).load(goodsInfo.goodsPic)
                .placeholder(R.drawable.common_widget_goods_placeholder)
                .error(R.drawable.common_widget_goods_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtil.dpToPx(3F))))
                .into(goodsImage)
        }
        // 商品排名
        rankImage.setImageDrawable(
            if (position < 3) {
                // Positions 0, 1 and 2 each get their own badge.
                ContextCompat.getDrawable(context, rankIcons[position])
            } else {
                // Every later position shares the fourth badge, e.g. position 7 shows rankIcons[3]
                // with the number 8.
                ContextCompat.getDrawable(context, rankIcons[3])
            }
        )
        rankText.text = (position + 1).toString()
        // 商品热度
        val hotValue = goodsInfo.salesTip ?: " "
        // A missing hint becomes a single space, so the format call and the span range below still
        // have text to work on.
        val hotText: SpannableString = SpannableString(ImStrings.getFormattedString(R.string.common_widget_top_sale_content, hotValue))
        // The span covers the first occurrence of the hint in the formatted string, e.g. a
        // 5-character hint found at index 3 is colored from 3 to 8, end exclusive.
        val start = hotText.indexOf(hotValue)
        val end: Int = start + hotValue.length
        hotText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ui_red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        hotTag.text = hotText
        // 名称
        GoodsTagBinder.bindNameWithTags(goodsInfo, goodsName)
        // 券后价Pre
        val showCoupon = goodsInfo.couponPrice != 0
        // Only the pre-label depends on couponPrice; the after-coupon price is always written,
        // e.g. goodsFactPrice 1990 and couponPrice 500 pass 14.9 to CommissionFormatter, and
        // couponPrice 0 gives the full price.
        if (showCoupon) {
            afterCouponPreView.visibility = View.VISIBLE
        } else {
            afterCouponPreView.visibility = View.GONE
        }
        // 券后价
        afterCouponPriceView.text = CommissionFormatter.formatCommission((goodsInfo.goodsFactPrice - goodsInfo.couponPrice) * 1.0 / 100)
        // 原价
        normalPriceView.text = "\u00a5${CommissionFormatter.formatCommission(goodsInfo.goodsFactPrice * 1.0 / 100)}"
        // The flag is OR-ed in so the other paint flags are kept.
        normalPriceView.paintFlags = normalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // 赚钱
        earnPriceView.text = CommissionFormatter.formatCommission(goodsInfo.marketFeeCompat() * 1.0 / 100)
        // 分割线
        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        GoodsTagBinder.bindPriceTags(goodsInfo, tagContainer)
        // 点击事件
        itemView.setOnClickListener {
            // The listener captures this bind's goodsInfo and position.
            callback?.onGoodsAction(goodsInfo, itemView, position)
        }
        val source = goodsInfo.networkUnifiedTagVO?.tagDTOs
        // Only tags with jinbaoTagType 2 count as top tags; a null list or no match hides the
        // container.
        val topTags = source?.filter { it.jinbaoTagType == 2 }
        if (topTags.isNullOrEmpty()) {
            topTagContainer.visibility = View.GONE
        } else {
            GoodsTagBinder.bindTopTags(topTags.toMutableList(), topTagContainer, optionCallback)
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot false, since RecyclerView attaches item views itself.
         */
        internal fun create(container: ViewGroup, inflater: LayoutInflater): TopSaleGoodsViewHolder =
            TopSaleGoodsViewHolder(inflater.inflate(R.layout.common_widget_holder_top_sale_goods, container, false))

        /**
         * Indices 0 to 2 serve the first three ranks, index 3 every rank after.
         */
        private val rankIcons = intArrayOf(
            R.drawable.common_widget_top_sale_flag_top1,
            R.drawable.common_widget_top_sale_flag_top2,
            R.drawable.common_widget_top_sale_flag_top3,
            R.drawable.common_widget_top_sale_flag_top4,
        )
    }
}

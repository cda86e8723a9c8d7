/*
 * Binds product tag data from a GoodsInfo onto views in three independent ways. Name binding
 * prefixes the product name with up to two remote tag images as inline spans. Price binding fills
 * the container's child TextViews in a fixed order (cash coupon, coupon, then commission) and
 * hides the unused children. Top tag binding pairs each tag with the TopSaleTagView at the same
 * index. It loads the tag image with Glide, picks padding from whether an image and text are
 * present, and wires a help icon when the tag carries a jump URL.
 */
package ui.goods

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valdanor.tormero.common_widget.R
import com.valdanor.tormero.common_widget.widget.TopSaleTagView
import app.home.search.CommissionFormatter
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.pinduoduo.tracker.ImStrings

import app.goods.callback.GoodsOptionCallback
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import tormero.home.saletag.SaleTagClickListener
import text.span.GlideCenterImageSpan

import java.math.BigDecimal

import kotlin.math.min

/**
 * 商品标签绑定解释器
 */
object GoodsTagBinder {

    fun bindNameWithTags(goodsInfo: GoodsInfo, tv: TextView) {
        // Only tags of type 0 with an image URL and a positive size qualify; the size checks also
        // keep the width calculation below from dividing by zero.
        val goodsTags = goodsInfo.networkUnifiedTagVO?.tagDTOs?.filter {
            (it.jinbaoTagType == 0) && (it.url?.isNotEmpty() == true) && (it.width > 0) && (it.height > 0)
        }
        if (goodsTags.isNullOrEmpty()) {
            tv.text = goodsInfo.goodsName
            return
        }
        val builder = SpannableStringBuilder()
        // At most the first two qualifying tags are drawn; any further ones are dropped.
        val tagCount = min(2, goodsTags.size)
        for (index in 0 until tagCount) {
            val tag = goodsTags[index]
            val start: Int = builder.length
            // Each tag occupies a single space character that the image span replaces, so the span
            // covers exactly [start, start + 1).
            builder.append(" ")
            val end = start + 1
            val heightInPx: Int = ScreenUtil.dpToPx(14f)
            // Width keeps the tag's aspect ratio at a fixed 14 dp height, with integer division
            // rounding down: a 60x20 tag at a 42 px height gives 60 * 42 / 20 = 126 px.
            val widthInPx: Int = tag.width * heightInPx / tag.height
            val spanBuilder = GlideCenterImageSpan.Builder()
            spanBuilder.imageUrl = tag.url
            spanBuilder.width = widthInPx
            spanBuilder.height = heightInPx
            spanBuilder.spacing = ScreenUtil.dpToPx(4f)
            builder.setSpan(
                GlideCenterImageSpan(tv, spanBuilder, null),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        builder.append(goodsInfo.goodsName)
        tv.text = builder
    }

    /**
     * 绑定标签价格数组
     */
    fun bindPriceTags(goodsInfo: GoodsInfo, tagContainer: ViewGroup) {
        val tagCount = tagContainer.childCount
        // childIndex is the next free slot and moves on only after a TextView is filled, so a
        // non-TextView child at that slot keeps the tag from showing and leaves the slot for the
        // next tag.
        var childIndex = 0
        //现金券计算
        if (goodsInfo.cashCouponPrice > 0 && tagCount > childIndex) {
            tagContainer.getChildAt(childIndex)?.takeIf { it is TextView }?.let {
                (it as TextView).run {
                    visibility = View.VISIBLE
                    text = ImStrings.getFormattedString(
                        R.string.common_widget_cash_coupon_formatted,
                        CommissionFormatter.formatCommission((goodsInfo.cashCouponPrice * 1.0 / 100))
                    )
                }
                childIndex++
            }

        }
        //优惠计算
        if (goodsInfo.couponPrice > 0 && tagCount > childIndex) {
            tagContainer.getChildAt(childIndex)?.takeIf { it is TextView }?.let {
                (it as TextView).run {
                    visibility = View.VISIBLE
                    text = ImStrings.getFormattedString(
                        R.string.common_widget_coupon_formatted,
                        CommissionFormatter.formatCommission((goodsInfo.couponPrice * 1.0 / 100))
                    )
                }
                childIndex++
            }

        }

        //赚多少计算
        val computeCommission = (if (goodsInfo.activityPromotionRateCompat() > BigDecimal.ZERO) {
            goodsInfo.activityPromotionRateCompat()
        } else {
            goodsInfo.goodsRateCompat()
        }).divide(BigDecimal.TEN)
        if (computeCommission > BigDecimal.ZERO &&
                //优惠金额大于0时，不显示赚“佣金”标签
                goodsInfo.cashCouponPrice == 0 && tagCount > childIndex) {
            tagContainer.getChildAt(childIndex)?.takeIf { it is TextView }?.let {
                (it as TextView).run {
                    visibility = View.VISIBLE
                    // Rates below 0.01 are raised to 0.01, so a tiny positive rate such as 0.004
                    // is shown as 0.01.
                    val finalCommissionRate = computeCommission.toDouble().let { rate ->
                        if (rate >= 0.01) rate else 0.01
                    }
                    // The short form is kept only when parsing it back gives exactly the same
                    // double; otherwise the other format is applied.
                    var commissionText = CommissionFormatter.shortFormat.format(finalCommissionRate)
                    // 一位小数不能完整表示时改用两位小数
                    if (!finalCommissionRate.equals(commissionText.toDouble())) {
                        commissionText = CommissionFormatter.commissionFormat.format(finalCommissionRate)
                    }
                    text = ImStrings.getFormattedString(
                        R.string.common_widget_commission_formatted,
                        commissionText
                    )
                }
                childIndex++
            }
        }

        //其余标签“隐藏”处理
        if (childIndex < tagCount) {
            (childIndex until tagCount).forEach {
                tagContainer.getChildAt(it).run {
                    visibility = View.GONE
                }
            }
        }

    }

    /**
     * 绑定商品顶部标签
     */
    fun bindTopTags(
        tagDTOList: MutableList<GoodsInfo.NetworkUnifiedTagVO.TagDTO>?, topTagContainer: ViewGroup,
        callback: GoodsOptionCallback?
    ) {
        // An absent or empty list hides the whole container and leaves its children untouched.
        if (tagDTOList.isNullOrEmpty()) {
            topTagContainer.visibility = View.GONE
            return
        }
        topTagContainer.visibility = View.VISIBLE
        val maxCount = topTagContainer.childCount
        val currentShowCount = tagDTOList.size
        // Iterates over children, not tags: tags beyond the child count are ignored, matched
        // children beyond the tag count are hidden, and children that are not TopSaleTagView are
        // skipped.
        for (topTagIndex in 0 until maxCount) {
            val topTagView = topTagContainer.getChildAt(topTagIndex)
            when (topTagView) {
                is TopSaleTagView -> {
                    if (topTagIndex < currentShowCount) {
                        topTagView.visibility = View.VISIBLE
                        val tagDTO = tagDTOList[topTagIndex]
                        val url = tagDTO.url
                        if (!url.isNullOrBlank()) {
                            //加载到图片View上，设置
                            Glide.with(topTagView).load(url).into(topTagView.ivImg)
                            topTagView.ivImg.visibility = View.VISIBLE
                            //修改图片大小，兼容大小不一样的图片
                            if (tagDTO.width > 0 && tagDTO.height > 0) {
                                val imgLayoutParams = topTagView.ivImg.layoutParams
                                imgLayoutParams.width =
                                    ScreenUtil.dpToPx(1f * tagDTO.width)
                                imgLayoutParams.height =
                                    ScreenUtil.dpToPx(1f * tagDTO.height)
                                topTagView.ivImg.layoutParams = imgLayoutParams
                            }
                        } else {
                            topTagView.ivImg.visibility = View.GONE
                        }
                        topTagView.tvText.text = tagDTO.text ?: ""
                        //根据图片和text确定内边距
                        if (url.isNullOrBlank()) {
                            topTagView.setPadding(ScreenUtil.dpToPx(4f), 1, ScreenUtil.dpToPx(4f), 1)
                        } else {
                            //确认tag的text设置
                            if (tagDTO.text.isNullOrBlank()) {
                                when (tagDTO.jinbaoTagType) {
                                    2 -> {
                                        topTagView.setPadding(0, 0, 0, 0)
                                    }
                                    else -> {
                                        topTagView.setPadding(
                                            ScreenUtil.dpToPx(4f),
                                            1,
                                            ScreenUtil.dpToPx(4f),
                                            1
                                        )
                                    }
                                }
                            } else {
                                topTagView.setPadding(ScreenUtil.dpToPx(4f), 1, ScreenUtil.dpToPx(4f), 1)
                            }
                        }
                        val goUrl = tagDTO.tagJumpUrl
                        // The help icon appears only with a jump URL, and its listener receives
                        // the view, callback, tag and URL; otherwise the icon is hidden.
                        if (!goUrl.isNullOrBlank()) {
                            topTagView.ivQuestion.visibility = View.VISIBLE
                            topTagView.ivQuestion.setOnClickListener(
                                SaleTagClickListener(
                                    topTagView, callback, tagDTO, goUrl
                                )
                            )
                        } else {
                            topTagView.ivQuestion.visibility = View.GONE
                        }
                    } else {
                        topTagView.visibility = View.GONE
                    }
                }
            }
        }
    }
}

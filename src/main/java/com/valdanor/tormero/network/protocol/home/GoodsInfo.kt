/*
 * Holds one goods item as read from the home protocol, with its prices, coupon, commission, tag
 * and combination-goods data. The compat methods choose between paired legacy and V2 fields, and
 * take the V2 value only when it is greater than zero. Nested types carry the unified tag list
 * and, for combination goods, the list of member goods, each of which applies the same fee
 * fallback.
 */
package com.valdanor.tormero.network.protocol.home

import com.valdanor.tormero.network.constant.MerchantType
import java.math.BigDecimal

/**
 * Only constructor properties take part in equals, hashCode, copy and toString. So listId,
 * declared in the body, is dropped by copy and ignored when comparing, while the var fields
 * collected and searchId do count toward equality.
 */
data class GoodsInfo(
    val goodsId: Long,
    val goodsSign: String?,
    val goodsName: String?,
    val goodsPic: String?,
    val imgUrl: String?,
    val galleryUrls: List<String>?,
    val goodsFactPrice: Int,
    val goodsMarkPrice: Int,
    val minOnSaleNormalPrice: Int,
    val goodsType: Long,
    val category: String?,
    val optId: Long,
    val optIds: List<Long>?,
    val catIds: List<Long>?,
    val optName: String?,
    val salesTip: String?,
    val mallName: String?,
    val merchantType: MerchantType?,
    val descTxt: String?,
    val servTxt: String?,
    val lgstTxt: String?,
    val couponPrice: Int,
    val couponThreshold: Int,
    val couponQuantity: Long,
    val couponRemainQuantity: Long,
    val couponStartTime: Long,
    val couponEndTime: Long,
    val couponMinOrderAmount: Long,
    val unitId: Long,
    val planType: Int,
    val planTypeAll: Int,
    val mallCps: Int,
    val goodsRate: Int,
    val promotionRateV2: BigDecimal?,
    val activityPromotionRate: Int,
    val activityPromotionRateV2: BigDecimal?,
    val mallRate: Int,
    val cashCouponPrice: Int = 0, //现金券
    val marketFee: Int,
    val marketFeeV2: Int,
    val isAgent: Boolean,
    val isTarget: Boolean,
    var collected: Boolean,
    val collectedOptId: Long,
    val nextLevelPromotionRate: Int,
    val nextLevelMarketFee: Int,
    val mallId: Long?,
    val inBigSale: List<Int>?,
    val matchType: Int, //商品推广池匹配类型
    val hasCoupon: Boolean,
    val shareDesc: String?,
    val trackInfo: String?,
    val h5Url: String?, //app跳转商详的H5地址
    val promotionH5Url: String?, //app跳转多推客推广商详的H5地址
    val tagJumpUrl: String?, //交易复利tag跳转链接
    val networkUnifiedTagVO: NetworkUnifiedTagVO?,//商品标tag信息
    val shareRate: Int, //分享赚
    val zsDuoId: Long,
    var searchId: String?,
    val promotionReason: String?, //命中原因
    val specialGoods: Boolean, //是否为组合商品
    val specialGoodsInfo: SpecialGoodsInfo?,
    val subsidyFee: Int = 0, // 金包对C补额（分）
    val accurate: Boolean?
) {

    /** The list id of the page that brought the goods (a hot list page gives it to its goods). */
    var listId: String? = null

    //V2 大于 0 时用 V2，否则用原字段赚赚值
    fun activityPromotionRateCompat(): BigDecimal {
        // A null V2 makes compareTo yield null, which the elvis turns into 0, so a null, zero or
        // negative V2 all fall back to the Int rate. compareTo ignores scale, so 0.00 counts as
        // zero. Example: V2 = 0.00 with activityPromotionRate = 5 gives 5, while V2 = 1.5 gives
        // 1.5.
        return if ((activityPromotionRateV2?.compareTo(BigDecimal.ZERO) ?: 0) > 0) activityPromotionRateV2!!
        else activityPromotionRate.toBigDecimal()
    }

    //兼容商品分享赚逻辑到V2
    fun goodsRateCompat(): BigDecimal {
        // Same selection as activityPromotionRateCompat, between promotionRateV2 and goodsRate. A
        // positive V2 is returned as the same BigDecimal instance, not a copy.
        return if ((promotionRateV2?.compareTo(BigDecimal.ZERO) ?: 0) > 0) promotionRateV2!!
        else goodsRate.toBigDecimal()
    }


    //V2 大于 0 时用 V2，否则用原字段赚钱
    fun marketFeeCompat(): Int {
        // Zero and negative marketFeeV2 both fall back to the legacy field; for example,
        // marketFeeV2 = 0 with marketFee = 120 returns 120.
        return if (marketFeeV2 > 0) {
            marketFeeV2
        } else {
            marketFee
        }
    }

    data class NetworkUnifiedTagVO(
        //商品goodsId
        val goodsId: Long,
        //标签列表
        val tagDTOs: List<TagDTO>?
    ) {
        data class TagDTO(
            //tag类型
            val jinbaoTagType: Int,

            //大组code
            val groupCode: Long,
            //tag系列编码
            val tagSeries: Long,
            val tagId: Long,
            //标签名
            val text: String?,
            //文本颜色
            val color: String?,
            //标签icon
            val url: String?,
            //标签宽度
            val width: Int,
            //标签高度
            val height: Int,
            //tag跳转链接
            val tagJumpUrl: String?,
        )
    }

    data class SpecialGoodsInfo(
        /** 组合商品类型 */
        val type: Long,
        /** 标题 */
        val text: String?,
        /** 副标题 */
        val subText: String?,
        /** 封面图 */
        val image: String?,
        val specialGoodsList: List<SpecialGoods>?
    ) {
        data class SpecialGoods(
            /** 商品ID */
            val goodsId: Long,
            /** 商品密语 */
            val goodsSign: String?,
            /** 商品主图 */
            val goodsPic: String?,
            /** H5主图 */
            val imgUrl: String?,
            /** 到手价 */
            val afterCouponPrice: Int,
            val marketFee: Int,
            val marketFeeV2: Int,
            val trackInfo: String?,
            val h5Url: String? //组合商品H5地址
        ) {
            //V2 大于 0 时用 V2，否则用原字段赚钱
            fun marketFeeCompat(): Int {
                // Applies the outer marketFeeCompat rule to a single member of a combination item,
                // using that member's own two fee fields.
                return if (marketFeeV2 > 0) {
                    marketFeeV2
                } else {
                    marketFee
                }
            }
        }
    }

}

/*
 * Reply model pairing success, errorCode and errorMsg with an optional Result that holds goods and
 * coupon details.
 */
package com.valdanor.tormero.network.protocol.auth

data class ClipboardResp(
    var success: Boolean,
    var errorCode: Int,
    var errorMsg: String?,
    var result: Result?
) {
    data class Result(
        var title: String?,
        var keyword: String?,
        var goodsName: String?,
        var goodsPic: String?,
        var link: String?,
        var salesTip: String?,
        var couponPrice: String?,
        var marketFeeRate: String?,
        var isJinbaoGoods: Boolean,
        var isUrl: Boolean,
        var display: Boolean,  //是否需要显示
        var goodsSign: String,
        val afterCouponPrice: Long//券后价格
    )
}

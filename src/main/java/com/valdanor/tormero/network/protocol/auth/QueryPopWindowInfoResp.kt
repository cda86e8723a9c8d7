/*
 * Models a pop-up window query response: a success flag, error code and message, plus a nullable
 * result saying whether to pop up, with content cards and an optional goods offer.
 */
package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep
import com.valdanor.tormero.network.protocol.home.GoodsInfo

data class QueryPopWindowInfoResp(
    var success: Boolean,
    var errorCode: Int,
    var errorMsg: String?,
    var result: Result?
) {
    data class Result(
        var popupWindow: Boolean, //是否弹窗，true：弹窗，false：不弹窗
        val type: Int?, //类型
        var popupsContentVOList: List<PopupsContentVO>?,
        val popupsGoods: PopupGoods?
    ) {
        /**
         * maxGiftPackSubsidy defaults to 0, so newUI() is false when it is omitted or not
         * positive; a value of 50 gives true.
         */
        @Keep
        data class PopupGoods(
            val jumpUrl: String?, //跳转地址
            val remainTime: Long, //倒计时
            val goodsList: List<GoodsInfo>?, //商品列表
            //限时礼包专享补贴最大值
            val maxGiftPackSubsidy: Int = 0
        ) {
            //是否新UI
            fun newUI(): Boolean = maxGiftPackSubsidy > 0
        }

        data class PopupsContentVO(
            val id: Int,
            val title: String?,
            val subTitle: String?,
            val imgUrl: String?,
            val jumpUrl: String? //打开跳转
        )
    }
}

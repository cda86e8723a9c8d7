/*
 * Response envelope for a single exclusive popup query; the result, its goods block and every
 * string or list inside may be null, so each level needs a check before use.
 */
package com.valdanor.tormero.popup.network.resp

import androidx.annotation.Keep
import com.valdanor.tormero.network.protocol.home.GoodsInfo

@Keep
data class ExclusivePopupInfoResp(
        val success: Boolean,
        val errorCode: Int,
        val errorMsg: String?,
        val result: Result?
) {

    @Keep
    data class Result(
            // 当前弹窗是否弹出后续数据用于展示下一个弹窗
            val popupWindow: Boolean,
            val type: Int,
            val popupsGoods: PopupGoods?

    )

    @Keep
    data class PopupGoods(
            val jumpUrl: String?,
            val remainTime: Long,
            val goodsList: List<GoodsInfo>?
    )
}

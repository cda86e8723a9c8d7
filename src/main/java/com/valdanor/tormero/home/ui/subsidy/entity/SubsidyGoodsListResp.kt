/*
 * Response envelope with a success flag, an error code and message, and an optional result holding
 * one page of goods plus a flag for more pages.
 */
package com.valdanor.tormero.home.ui.subsidy.entity

import androidx.annotation.Keep

import com.valdanor.tormero.network.protocol.home.GoodsInfo

@Keep
data class SubsidyGoodsListResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?,
) {
    @Keep
    data class Result(
        val goodsList: List<GoodsInfo>?,
        val hasMore: Boolean,
    )
}

/*
 * Models a goods-list response: status fields plus an optional result page.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryChannelGoodsListResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {

    /**
     * Either goods field, list or keyed map, may be null.
     */
    data class Result(
        val hasMore: Boolean,
        val goodsList: List<GoodsInfo>?,
        val goodsMap: Map<String, List<GoodsInfo>>?,
        val hitCount: Int,
        val extraInfoVO: ExtraInfoVO?
    )
}

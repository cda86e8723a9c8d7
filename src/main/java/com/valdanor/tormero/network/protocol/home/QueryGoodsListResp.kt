/*
 * Models a goods-list query response: status and error fields around a nullable Result of goods, a
 * paging flag and search hints.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryGoodsListResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val hasMore: Boolean,
        val goodsList: List<GoodsInfo>?,
        val hitCount: Int,
        val extraInfoVO: ExtraInfoVO?,
        val searchTips:String?,
        val searchSuggestions:List<String>?,
        val isPhoneCharge: Boolean = false,
        val phoneChargeImage: String?,
        val phoneChargeJumpUrl: String?,
    )
}

/*
 * Holds a response envelope whose result is one page of goods, where hasMore tells whether further
 * pages exist.
 */
package com.valdanor.tormero.network.protocol.home

class QueryTopGoodsResp(
        val success: Boolean,
        val errorCode: Int,
        val errorMsg: String?,
        val result: Result?
) {
    data class Result(
            val hasMore: Boolean,
            val extraInfoVO: ExtraInfoVO?,
            val goodsList: List<GoodsInfo>?
    )
}

package com.valdanor.tormero.network.protocol.home

/**
 * Page request for the top goods list of one column.
 */
data class QueryTopGoodsReq(
    val columnId: Int,
    val pageNum: Int,
    val pageSize: Int
)

/*
 * Models a paged goods request over a list of channel keys, with every field nullable.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryChannelGoodsListReq(
    val channelKeys: List<String>?,
    val pageNumber: Int?,
    val pageSize: Int?
)

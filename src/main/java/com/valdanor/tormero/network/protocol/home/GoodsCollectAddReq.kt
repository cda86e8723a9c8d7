/*
 * Request body listing goods to collect, each given by goods ID and parent ID.
 */
package com.valdanor.tormero.network.protocol.home

data class GoodsCollectAddReq(
    val list: List<GoodsCollectVo>?
) {
    data class GoodsCollectVo(
        val goodsId: Long, //商品ID
        val optId: Long //商品父ID
    )
}

/*
 * Request body carrying a nullable list of goods IDs to remove from the collection.
 */
package com.valdanor.tormero.network.protocol.home

data class GoodsCollectDeleteReq(
    val goodsIds: List<Long>? //取消收藏的商品ids列表
)

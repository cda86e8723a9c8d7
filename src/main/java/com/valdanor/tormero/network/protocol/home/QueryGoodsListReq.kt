/*
 * Carries paging and filter parameters for a goods-list query; only page number and size are
 * non-null.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryGoodsListReq(
    var optId: Int?,
    var pageNumber: Int,
    var pageSize: Int,
    var listId: String? = null,
    var keyword: String? = null,        //搜索关键词
    var sortType: Int? = null,          //排序类型
    var hasCoupon: Boolean? = null,     //是否搜索优惠卷商品
    var inBigSale: List<Int>? = null,
    var rangeItems: List<RangeItem>? = null
) {
    /**
     * One numeric range filter, whose bounds are nullable.
     */
    data class RangeItem(
        var rangeId: Int?,
        var rangeFrom: Int?,
        var rangeTo: Int?
    )
}

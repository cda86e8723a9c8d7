/*
 * Runs one goods-list search page and hands its result to goodsListData.goodsListResult instead of
 * returning it. The listId from each successful reply is stored in goodsListData.searchKeyword and
 * sent on the next call. Calls on the same GoodsListData must therefore run one page after
 * another.
 */
package com.valdanor.tormero.home.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.home.data.GoodsListData
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.vo.Status

class SearchRepositoryQueryGoodsList(
        private val goodsListData: GoodsListData,
        private val pageNumber: Int,
        private val pageSize: Int,
        private val optId: Int?,
        private val keyword: String?,
        private val sortType: SortType?,
        private val hasCoupon: Boolean?,
        private val inBigSale: List<Int>?,
        private val rangeItems: List<QueryGoodsListReq.RangeItem>?) {
    suspend operator fun invoke() {
        // listeners are told before and after the request
        goodsListData.goodsItems.forEach { it.onSuccess() }

        val resource = PlaybackStateCompatApi21.safeApiCall("SearchRepository queryGoodsList") {
            // The stored searchKeyword is sent alongside the keyword parameter. A null sortType
            // sends a null sort value.
            goodsListData.homeService.queryGoodsList(pageNumber, pageSize, optId, goodsListData.searchKeyword, keyword,
                    sortType?.value, hasCoupon, inBigSale, rangeItems)
        }

        goodsListData.goodsItems.forEach { it.onFailure() }

        when {
            // On any non-SUCCESS status the callback gets null and searchKeyword is left as it
            // was, so a retry reuses the previous list id.
            resource.status != Status.SUCCESS -> goodsListData.goodsListResult?.onResult(null)
            else -> {
                val response = resource.data
                // The result is forwarded with no emptiness check, and may be null. If no callback
                // is set, the result is dropped, but searchKeyword is still updated.
                goodsListData.goodsListResult?.onResult(response?.result)
                // the list id is sent with the next page request
                goodsListData.searchKeyword = response?.result?.extraInfoVO?.listId
            }
        }
    }
}

/*
 * Fetches one page of top goods for the given sort type, page number and page size, and turns the
 * reply into a success or error resource. It notifies each entry of homeData.goodsGroups around
 * the request.
 */
package com.valdanor.tormero.home.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.home.data.HomeData
import app.resource.Resource
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import com.valdanor.tormero.network.vo.Status

class HotListRepositoryQueryHotList(private val homeData: HomeData, private val sortType: Int, private val pageNum: Int, private val pageSize: Int) {
    suspend operator fun invoke(): Resource<QueryTopGoodsResp>? {
        // listeners are told before and after the request
        homeData.goodsGroups.forEach { it.onSuccess() }

        val resource = PlaybackStateCompatApi21.safeApiCall("HotListRepository queryHotList") {
            homeData.homeService.getTopGoods(sortType, pageNum, pageSize)
        }

        homeData.goodsGroups.forEach { it.onFailure() }

        return when {
            resource.status == Status.SUCCESS -> {
                val data = resource.data
                // A SUCCESS status still becomes ERROR (code -1, empty message) when the body or
                // its result is missing, its success flag is false, or goodsList is null or empty,
                // as on a page past the end.
                if (data == null || !data.success || data.result == null || data.result!!.goodsList.isNullOrEmpty()) {
                    Resource(Status.ERROR, null, -1, "")
                } else {
                    // A new Resource is built with code 0 and no message rather than passing the
                    // original through.
                    Resource(Status.SUCCESS, data, 0, null)
                }
            }
            else -> resource
        }
    }
}

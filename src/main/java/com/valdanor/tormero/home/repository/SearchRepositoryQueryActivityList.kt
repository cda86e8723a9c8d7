/*
 * Loads the activity list once and returns the wrapped service resource only when it holds a
 * non-empty list. Any other reply is turned into an error resource, except non-SUCCESS statuses,
 * which are returned unchanged.
 */
package com.valdanor.tormero.home.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.home.data.GoodsListData
import app.resource.Resource
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.ActivityListResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings

class SearchRepositoryQueryActivityList(private val goodsListData: GoodsListData) {
    suspend operator fun invoke(): Resource<ActivityListResp>? {
        val resource = PlaybackStateCompatApi21.safeApiCall("SearchRepository queryGoodsList") {
            goodsListData.homeService.getActivityList()
        }

        return when {
            resource.status == Status.SUCCESS -> {
                val data = resource.data
                // All four checks must hold; an empty list counts as a failure even when the
                // server reports success.
                if (data != null && data.success && data.result != null && !data.result!!.list.isNullOrEmpty()) {
                    resource
                } else {
                    // The server's errorCode and errorMsg are kept when present. With no body they
                    // fall back to -1 and the localized retry-later string. For example, a body
                    // with success false and errorCode 500 gives ERROR with 500.
                    Resource(Status.ERROR, null, data?.errorCode ?: -1, data?.errorMsg
                            ?: ImStrings.getString(R.string.network_error_retry_later))
                }
            }
            else -> resource
        }
    }
}

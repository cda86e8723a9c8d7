/*
 * Fetches the top search keywords and returns the service resource only when it holds a non-empty
 * keyword list. Otherwise it returns an error resource, while non-SUCCESS statuses pass through
 * untouched.
 */
package com.valdanor.tormero.home.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.home.data.GoodsListData
import app.resource.Resource
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings

class SearchRepositoryQueryTopKeywords(private val goodsListData: GoodsListData) {
    suspend operator fun invoke(): Resource<QueryTopKeywordsResp>? {
        val resource = PlaybackStateCompatApi21.safeApiCall("SearchRepository queryTopKeywords") {
            goodsListData.homeService.getTopKeywords()
        }

        return when {
            resource.status == Status.SUCCESS -> {
                val data = resource.data
                // Here result is itself the collection checked, so an empty keyword list is
                // treated as failure even when success is true.
                if (data != null && data.success && data.result != null && !data.result.isNullOrEmpty()) {
                    resource
                } else {
                    // The fallback is the same as for the activity list: errorCode or -1, and
                    // errorMsg or the localized retry-later string.
                    Resource(Status.ERROR, null, data?.errorCode ?: -1, data?.errorMsg
                            ?: ImStrings.getString(R.string.network_error_retry_later))
                }
            }
            else -> resource
        }
    }
}

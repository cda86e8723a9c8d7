/*
 * Response envelope whose nullable result wraps a nullable list of suggestion items, so both
 * levels need null checks.
 */
package com.valdanor.tormero.network.protocol.home

import androidx.annotation.Keep

@Keep
data class SearchSuggestionResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val suggestItems: List<SuggestionItem>?
    )
}

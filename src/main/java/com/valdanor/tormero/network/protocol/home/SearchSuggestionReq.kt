/*
 * Request pairing a search keyword with a query time; Keep stops shrinking from removing or
 * renaming it.
 */
package com.valdanor.tormero.network.protocol.home

import androidx.annotation.Keep

@Keep
data class SearchSuggestionReq(val keyword: String, val queryTime: Long)

/*
 * Response envelope whose result is a nullable list of plain keyword strings.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryTopKeywordsResp(
        val success: Boolean,
        val errorCode: Int,
        val errorMsg: String?,
        val result: List<String>?
)

/*
 * Models a channel-config response whose optional result holds two separate config lists, one for
 * the home page and one for the selection page.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryChannelConfigResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val homePageConfig: List<Config>?,
        val selectionPageConfig: List<Config>?
    ) {
        data class Config(
            val key: String?,
            val title: String?,
            val subTitle: String?,
            val imgUrl: String?,
            val isValid: Boolean
        )
    }
}

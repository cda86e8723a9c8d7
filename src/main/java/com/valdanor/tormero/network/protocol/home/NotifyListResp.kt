/*
 * Models a notification-list response: a success flag, an error code and message, and an optional
 * result whose item list may itself be null.
 */
package com.valdanor.tormero.network.protocol.home

data class NotifyListResp(
    val success: Boolean,
    val errorCode: Long,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val list: List<NotifyItem>?
    ) {
        data class NotifyItem(
            val id: Int,
            val imgUrl: String?,
            val jumpUrl: String?,
            val subTitle: String?,
            val title: String?
        )
    }
}

/*
 * Models a task card user response whose nullable result holds a count and optional avatar
 * strings.
 */
package com.valdanor.tormero.network.protocol.personal

class TaskCardUserInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {

    data class Result(
        val totalCnt: Int,
        val avatars: List<String>?
    )

}

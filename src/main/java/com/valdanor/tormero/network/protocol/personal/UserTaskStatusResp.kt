/*
 * Models a user task status response whose nullable result carries a single integer status.
 */
package com.valdanor.tormero.network.protocol.personal

import androidx.annotation.Keep

@Keep
data class UserTaskStatusResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val status: Int
    )
}

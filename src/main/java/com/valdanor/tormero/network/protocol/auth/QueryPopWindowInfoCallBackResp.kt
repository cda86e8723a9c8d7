/*
 * Same envelope as LoginResp but with mutable fields; its optional Result holds only a record
 * flag.
 */
package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep

@Keep
data class QueryPopWindowInfoCallBackResp(
    var success: Boolean,
    var errorCode: Int,
    var errorMsg: String?,
    var result: Result?
) {
    data class Result(
        var record: Boolean,
    )
}

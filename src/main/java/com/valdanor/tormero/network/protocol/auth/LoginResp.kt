/*
 * Holds a login reply: a success flag, an error code and message, and an optional Result.
 */
package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep

@Keep
data class LoginResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
){
    /**
     * The tokens may be null, but popupText may not.
     */
    data class Result(
        var accessToken: String?, var VerifyAuthToken: String?,
        var mallId: Long, var duoId: Long,
        var authenticationPopup: Int, var popupText: String
    )
}

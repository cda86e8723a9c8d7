package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Answer of the token refresh call; result carries the new access token.
 */
@Keep
data class RefreshTokenResp(
    @SerializedName("success") val isSuccess: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    /**
     * Both result and accessToken may be null, so success alone does not promise a token.
     */
    data class Result(
        val accessToken: String?
    )
}

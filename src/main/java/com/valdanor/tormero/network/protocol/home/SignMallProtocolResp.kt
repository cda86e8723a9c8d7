/*
 * Response envelope whose result is typed Any?, so callers must cast it before use.
 */
package com.valdanor.tormero.network.protocol.home

data class SignMallProtocolResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Any?
)

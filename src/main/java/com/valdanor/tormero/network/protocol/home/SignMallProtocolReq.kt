/*
 * Request body holding a single integer type value.
 */
package com.valdanor.tormero.network.protocol.home

data class SignMallProtocolReq(
    val type: Int
)

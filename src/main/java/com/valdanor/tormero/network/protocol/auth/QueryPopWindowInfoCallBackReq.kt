/*
 * Pairs an integer popup type with an integer action code.
 */
package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep

@Keep
data class QueryPopWindowInfoCallBackReq (
    val popupsType: Int,
    val action: Int
)

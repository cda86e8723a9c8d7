/*
 * Wraps a single integer popup type; @Keep keeps it through code shrinking.
 */
package com.valdanor.tormero.network.protocol.auth

import androidx.annotation.Keep

@Keep
data class QueryPopWindowInfoReq (
    val popupsType: Int
)

/*
 * Carries one optional message; the null default gives a no-argument constructor.
 */
package com.valdanor.tormero.network.protocol.auth

data class ClipboardReq(
    var message: String? = null
)

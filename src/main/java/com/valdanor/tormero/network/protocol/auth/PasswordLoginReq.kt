/*
 * Carries the four non-null string fields sent for a password login.
 */
package com.valdanor.tormero.network.protocol.auth

class PasswordLoginReq(
    val mobile: String,
    val safePassword: String,
    val antiContent: String,
    val pddId: String
)

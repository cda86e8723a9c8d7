/*
 * Response to setting a password; result is false when the constructor is not given one.
 */
package com.valdanor.tormero.network.protocol.auth

class SetPasswordResp (
    val success : Boolean,
    val errorCode : Int,
    val errorMsg : String?,
    val result : Boolean = false
)

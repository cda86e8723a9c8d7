/*
 * Request body for setting a password: mobile number, verification code and the new password.
 */
package com.valdanor.tormero.network.protocol.auth

data class SetPasswordReq(
    val mobile: String,//手机号
    val messageCode: String,//验证码
    val safePassword: String//新密码
)

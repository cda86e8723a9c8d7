/*
 * Sets a password for a mobile number, checked by a verification code, through the view model's
 * repository, then posts the wrapped result to setPasswordResult.
 */
package com.valdanor.tormero.user.viewmodel

import app.common.Event

/**
 * 设置密码
 */
class SetPasswordAction(
    private val viewModel: LoginViewModel,
    private val mobile: String,
    private val verifyCode: String,
    private val password: String,
) {
    suspend fun run(){
        val result = viewModel.repository.setPassword(password = password, mobile = mobile, verifyCode = verifyCode)
        viewModel.setPasswordResult.value = Event(result)
    }
}

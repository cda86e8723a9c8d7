/*
 * Logs in with a mobile number and verification code through the view model's repository, then
 * posts the result to doLoginResult.
 */
package com.valdanor.tormero.user.viewmodel

import app.common.Event

/**
 * 登录
 */
class DoLoginAction(
    private val viewModel: LoginViewModel,
    private val mobile: String,
    private val verifyCode: String,
    private val antiContent: String,
) {
    suspend fun run() {
        val result = viewModel.repository.doLogin(mobile, verifyCode, antiContent)
        viewModel.doLoginResult.value = Event(result)
    }
}

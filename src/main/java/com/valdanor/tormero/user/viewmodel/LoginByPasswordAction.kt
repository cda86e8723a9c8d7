/*
 * Logs in with a mobile number and password through the view model's repository, then posts the
 * wrapped result to loginByPasswordResult.
 */
package com.valdanor.tormero.user.viewmodel

import app.common.Event

class LoginByPasswordAction constructor(
    private val viewModel: LoginViewModel,
    private val mobile: String,
    private val password: String,
    private val antiContent: String,
) {

    suspend fun run() {
    val result =
        viewModel.repository.loginByPassword(password = password, mobile = mobile, antiContent = antiContent)
    viewModel.loginByPasswordResult.value = Event(result)
}
}

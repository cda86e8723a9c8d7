/*
 * Runs the verification-code login step by calling requestLogin inside safeApiCall labelled
 * "LoginRepository doLogin", so pddId resolution and the login request both happen under that
 * wrapper.
 */
package com.valdanor.tormero.user.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.LoginResp

internal suspend fun runDoLogin(
    repository: LoginRepository,
    mobile: String,
    verifyCode: String,
    antiContent: String,
): Resource<LoginResp> = PlaybackStateCompatApi21.safeApiCall("LoginRepository doLogin") {
    repository.requestLogin(mobile, verifyCode, antiContent)
}

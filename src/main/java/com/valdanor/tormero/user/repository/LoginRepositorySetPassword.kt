/*
 * Sets a new password for a mobile number using a verification code, transforming the password
 * natively and sending it Base64-encoded.
 */
package com.valdanor.tormero.user.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.SetPasswordReq
import com.valdanor.tormero.network.protocol.auth.SetPasswordResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.codec.Base64Codec
import com.valdanor.pinduoduo.secure.SecureNative

internal suspend fun runSetPassword(
    repository: LoginRepository,
    password: String,
    mobile: String,
    verifyCode: String,
): Resource<SetPasswordResp> {
    // Uses the same fixed decoded key bytes as doLoginByPassword; a null result returns ERROR with
    // code -1 and a fixed message before any request is made.
    val encryptedPassword =
        SecureNative.transform(
            password.toByteArray(),
            Base64Codec.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFIUYgzxw33XqJNY3tvHOQotaL7G7F0q8RU8d7Gj0Pr1T/Jh4hYf7YIKvy0o9JWmHZzdIyh3BXJ4UkbduOOfJFPdEBihvamdnWw2/QDUri7Ky1qMbQUFL5rzhaMbKKixzalcPLKoDwY8jNaGEAovaqqRTVScBingn2orXUwzs5UwIDAQAB")
        ) ?: return Resource<SetPasswordResp>(Status.ERROR, null, -1, "请求发生异常")
    val secPwd = Base64Codec.encode(encryptedPassword)
    // Passes mobile, verifyCode and the encoded password to SetPasswordReq by position, under the
    // label "LoginRepository setPassword".
    return PlaybackStateCompatApi21.safeApiCall("LoginRepository setPassword") {
        repository.authService.setPassword(SetPasswordReq(mobile, verifyCode, secPwd))
    }
}

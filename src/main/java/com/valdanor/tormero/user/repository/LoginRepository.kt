/*
 * Wraps an AuthService for the login screens: password login, verification-code login, requesting
 * a verification code and setting a password, each returning a Resource. The public suspend entry
 * points switch to Dispatchers.IO and hand off to top-level run* helpers, which call back into
 * doLoginByPassword, requestLogin, login or authService on this same instance. Both login paths
 * need a pddId, read from KvStore key KV_PDD_ID or, when that is blank, fetched from the device
 * service. Password bytes go through SecureNative.transform with fixed decoded key bytes, then are
 * Base64-encoded into the request.
 */
package com.valdanor.tormero.user.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import com.valdanor.tormero.network.service.AuthService
import app.resource.Resource
import com.valdanor.tormero.base.api.IDeviceService
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeResp
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.protocol.auth.PasswordLoginReq
import com.valdanor.tormero.network.protocol.auth.SetPasswordResp
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.codec.Base64Codec
import com.valdanor.pinduoduo.secure.SecureNative
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginRepository {

    /**
     * Public so the helper functions can reach the same service instance; each repository creates
     * its own AuthServiceImpl.
     */
    val authService: AuthService = AuthServiceImpl()

    /**
     * *************************** loginByPassword *************************************************************
     */
    suspend fun loginByPassword(
        password: String,
        mobile: String,
        antiContent: String
    ): Resource<LoginResp> {
        // The whole flow runs on the IO dispatcher, including the KvStore read and any pddId
        // fetch, and runLoginByPassword ends in doLoginByPassword.
        return withContext(Dispatchers.IO) {
            runLoginByPassword(this@LoginRepository, password, mobile, antiContent)
        }
    }

    /**
     * Expects a pddId already resolved by runLoginByPassword. A null result from the native
     * transform sends no request and returns an ERROR Resource with code -1 and a fixed message.
     */
    suspend fun doLoginByPassword(
        password: String,
        mobile: String,
        antiContent: String,
        pddId: String
    ): Resource<LoginResp> {
        // The password is encrypted natively before it is sent
        val encryptedPassword = SecureNative.transform(
            password.toByteArray(),
            Base64Codec.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFIUYgzxw33XqJNY3tvHOQotaL7G7F0q8RU8d7Gj0Pr1T/Jh4hYf7YIKvy0o9JWmHZzdIyh3BXJ4UkbduOOfJFPdEBihvamdnWw2/QDUri7Ky1qMbQUFL5rzhaMbKKixzalcPLKoDwY8jNaGEAovaqqRTVScBingn2orXUwzs5UwIDAQAB")
        ) ?: return Resource(Status.ERROR, null, -1, "请求发生异常")
        // The transformed bytes are Base64-encoded so the password is carried as text in the
        // request.
        val req = PasswordLoginReq(mobile, Base64Codec.encode(encryptedPassword), antiContent, pddId)
        return PlaybackStateCompatApi21.safeApiCall("LoginRepository loginByPassword") {
            authService.loginByPassword(req)
        }
    }

    /**
     * *************************** getVerifyCode *************************************************************
     */
    suspend fun getVerifyCode(
        mobile: String,
        version: String,
        antiContent: String,
        router: Int
    ): Resource<GetVerifyCodeResp> {
        return withContext(Dispatchers.IO) {
            runGetVerifyCode(this@LoginRepository, mobile, version, antiContent, router)
        }
    }

    suspend fun setPassword(
        password: String,
        mobile: String,
        verifyCode: String,
    ): Resource<SetPasswordResp> {
        return withContext(Dispatchers.IO) {
            runSetPassword(this@LoginRepository, password, mobile, verifyCode)
        }
    }

    suspend fun doLogin(
        mobile: String,
        verifyCode: String,
        antiContent: String
    ): Resource<LoginResp> {
        return withContext(Dispatchers.IO) {
            runDoLogin(this@LoginRepository, mobile, verifyCode, antiContent)
        }
    }

    suspend fun requestLogin(
        mobile: String,
        verifyCode: String,
        antiContent: String
    ): Resource<LoginResp> {
        // The empty default means a missing key and a blank stored value both fail the
        // isNullOrBlank check and lead to a fetch.
        val pddId = KvStore.sDefault.getString("KV_PDD_ID", "")
        if (!pddId.isNullOrBlank()) {
            return login(mobile, verifyCode, pddId, antiContent)
        }
        // Reached only when no pddId is stored; any non-SUCCESS status ends the login with an
        // ERROR Resource, code -1 and an empty message.
        val response = IDeviceService.getDeviceService().getPddId("1", false)
        if (response.status != Status.SUCCESS) {
            return Resource(Status.ERROR, null, -1, "")
        }
        return login(mobile, verifyCode, response.data!!.pddId!!, antiContent)
    }

    /**
     * *************************** login *************************************************************
     */
    suspend fun login(
        mobile: String,
        verifyCode: String,
        pddId: String,
        antiContent: String
    ): Resource<LoginResp> = PlaybackStateCompatApi21.safeApiCall("LoginRepository login") {
        authService.login(mobile, verifyCode, pddId, antiContent)
    }
}

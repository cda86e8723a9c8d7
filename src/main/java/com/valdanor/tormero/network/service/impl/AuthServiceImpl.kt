/*
 * Wraps the Retrofit AuthApi with suspend methods for login, verification codes, tokens,
 * passwords, popups and clipboard upload. Most methods build a request, call one AuthApi endpoint
 * and turn the Retrofit Response into a Resource through PlaybackStateCompatApi21, passing a log
 * tag. The two login methods check the response themselves and write the access token, mall id and
 * duo id to KvStore on success, or clear the stored pass id on failure. The push-token and
 * bind-token calls build their URL from UrlConfigDelegate, while getPddId and reportExtra return
 * whatever the API returns.
 */
package com.valdanor.tormero.network.service.impl

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import app.network.api.AuthApi
import app.network.config.UrlConfigDelegate
import app.resource.Resource
import com.valdanor.tormero.network.service.AuthService
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.model.EmptyReq
import com.valdanor.tormero.network.protocol.auth.BindTokenReq
import com.valdanor.tormero.network.protocol.auth.BindTokenResp
import com.valdanor.tormero.network.protocol.auth.ClipboardReq
import com.valdanor.tormero.network.protocol.auth.ClipboardResp
import com.valdanor.tormero.network.protocol.auth.GetPddIdReq
import com.valdanor.tormero.network.protocol.auth.GetPddIdResp
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeReq
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeResp
import com.valdanor.tormero.network.protocol.auth.LoginReq
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.protocol.auth.PasswordLoginReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.network.protocol.auth.RefreshTokenResp
import com.valdanor.tormero.network.protocol.auth.ReportExtraReq
import com.valdanor.tormero.network.protocol.auth.ReportExtraResp
import com.valdanor.tormero.network.protocol.auth.SetPasswordReq
import com.valdanor.tormero.network.protocol.auth.SetPasswordResp
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenReq
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenResp
import com.valdanor.tormero.network.protocol.home.CommissionCardPopupResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings
import retrofit2.Response

class AuthServiceImpl : AuthService {
    /**
     * Built once per instance from RetrofitFactory.getRetrofit(null), and every method below uses
     * it.
     */
    val authApi: AuthApi = RetrofitFactory.getRetrofit(null)
        .create(AuthApi::class.java)

    //查询窗口信息
    override suspend fun getPopWindowInfo(popupsType: Int): Resource<QueryPopWindowInfoResp> {
        val request = QueryPopWindowInfoReq(popupsType)
        val response = authApi.queryPopWindowInfo(request)
        // The tag passed here includes popupsType, so calls for different popup types get
        // different tags.
        return PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl queryPopWindowInfo $popupsType", true)
    }

    override suspend fun setPassword(req: SetPasswordReq): Resource<SetPasswordResp> {
        val response = authApi.resetPassword(req)
        return PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl setPassword", true)
    }

    override suspend fun unbindPushToken(req: UnbindPushTokenReq): Resource<UnbindPushTokenResp> {
        // The URL is plain string concatenation, so the base from getJinbaoUrl needs a trailing
        // slash to join the path correctly.
        val url = UrlConfigDelegate.delegate.getJinbaoUrl() + "api/vico/ddjb/remove"
        val response = authApi.unbindPushToken(url, req)
        // Unlike most calls here, this one uses toResponseResultWithDefault with false and 4
        // instead of toResponseResult with true; refreshToken and bindToken do the same.
        return PlaybackStateCompatApi21.toResponseResultWithDefault(response, "AuthServiceImpl unbindToken", false, 4)
    }

    override suspend fun reportExtra(
        url: String,
        req: ReportExtraReq
    ): Resource<ReportExtraResp> {
        // The API result goes straight back without the toResponseResult or
        // toResponseResultWithDefault wrapping, so its error handling depends on the API layer.
        return authApi.reportExtra(url, req)
    }

    override suspend fun getCommissionCardPopup(): Resource<CommissionCardPopupResp> {
        // This endpoint takes no request argument.
        val response = authApi.obtainNewUserGuideCard()
        return PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl commissionCardInfo", true)
    }

    //密码登录
    override suspend fun loginByPassword(request: PasswordLoginReq): Resource<LoginResp> {
        val response = authApi.loginWithPassword(request)
        // The token check runs only on a successful HTTP status with a non-null body. Any other
        // case falls through to the generic error at the end.
        if (response.isSuccessful) {
            response.body()?.let {
                Logger.i("AuthServiceImpl", "login success")
                val data = it.result
                // Success needs a non-null result and a non-blank accessToken. A whitespace-only
                // token counts as a failed login.
                if (data != null && !data.accessToken.isNullOrBlank()) {
                    //登录成功保存token到本地
                    KvStore.setDdjbPassId(data.accessToken!!)
                    KvStore.setMallId(data.mallId.toString())
                    KvStore.setDuoId(data.duoId.toString())
                    return Resource(Status.SUCCESS, response.body(), 0, null)
                } else {
                    // Clears any previously stored pass id so it is not kept after a rejected
                    // login. The server body, errorCode and errorMsg are passed on to the caller.
                    KvStore.setDdjbPassId("")
                    return Resource(Status.ERROR, it, it.errorCode, it.errorMsg)
                }
            }
        }
        // Reached on a failed HTTP status or a null body: code -1 with a localized retry message
        // and no data.
        return Resource(Status.ERROR, null, -1, ImStrings.getString(com.valdanor.tormero.network.R.string.network_error_retry_later))
    }

    override suspend fun getVerifyCode(request: GetVerifyCodeReq): Resource<GetVerifyCodeResp> {
        val response = authApi.requestVerifyCode(request)
        return PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl getVerifyCode", true)
    }

    override suspend fun getPddId(
        url: String,
        request: GetPddIdReq
    ): Response<GetPddIdResp> {
        // Returns the raw Retrofit Response, so the caller must check isSuccessful and the body
        // itself.
        return authApi.getPddId(url, request)
    }

    override suspend fun refreshToken(): Resource<RefreshTokenResp> {
        // This endpoint takes an EmptyReq body, and the request carries no fields from the caller.
        val req = EmptyReq()
        val response = authApi.refreshToken(req)
        return PlaybackStateCompatApi21.toResponseResultWithDefault(response, "AuthServiceImpl refreshToken", false, 4)
    }

    override suspend fun bindToken(req: BindTokenReq): Resource<BindTokenResp> {
        // Same base URL as unbindPushToken, but with the record path instead of remove.
        val url = UrlConfigDelegate.delegate.getJinbaoUrl() + "api/vico/ddjb/record"
        val response = authApi.bindToken(url, req)
        return PlaybackStateCompatApi21.toResponseResultWithDefault(response, "AuthServiceImpl bindToken", false, 4)
    }

    override suspend fun getPopWindowInfoCallBack(
        popupsType: Int,
        action: Int
    ): Resource<QueryPopWindowInfoCallBackResp> {
        // Unlike getPopWindowInfo, the request carries both the popup type and the action taken on
        // it.
        val request = QueryPopWindowInfoCallBackReq(popupsType, action)
        val response = authApi.queryPopWindowInfoCallBack(request)
        return PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl queryPopWindowInfoCallBack", true)
    }

    //登录
    override suspend fun login(
        mobile: String,
        messageCode: String,
        pddId: String,
        antiContent: String
    ): Resource<LoginResp> {
        val request = LoginReq().apply {
            this.mobile = mobile
            this.messageCode = messageCode
            this.pddId = pddId

            // Read from the default KvStore under "KV_AUTH_TOKEN". It falls back to an empty
            // string when nothing is stored.
            this.verifyAuthToken = KvStore.sDefault.getString("KV_AUTH_TOKEN", "")
            this.antiContent = antiContent
        }
        // Once the response arrives, it is handled the same way as in loginByPassword, with the
        // same KvStore writes and the same failure paths.
        val response = authApi.loginV2(request)
        if (response.isSuccessful) {
            response.body()?.let {
                Logger.i("AuthServiceImpl", "login success")
                val data = it.result
                if (data != null && !data.accessToken.isNullOrBlank()) {
                    //登录成功保存token到本地
                    KvStore.setDdjbPassId(data.accessToken ?: "")
                    KvStore.setMallId(data.mallId.toString())
                    KvStore.setDuoId(data.duoId.toString())
                    return Resource(Status.SUCCESS, response.body(), 0, null)
                } else {
                    KvStore.setDdjbPassId("")
                    return Resource(Status.ERROR, it, it.errorCode, it.errorMsg)
                }
            }
        }
        return Resource(Status.ERROR, null, -1, ImStrings.getString(com.valdanor.tormero.network.R.string.network_error_retry_later))
    }

    /**
     * 上传剪贴板到服务端
     */
    suspend fun queryClipboard(graphicPassword: String): Resource<ClipboardResp?> {
        // Any exception from building the request or from the network call is caught. The caller
        // then gets a Resource instead of an exception.
        return try {
            val req = ClipboardReq(graphicPassword)
            val response = authApi.queryClipboard(req)
            PlaybackStateCompatApi21.toResponseResult(response, "AuthServiceImpl clipboard", true)
        } catch (e: Exception) {
            Logger.e("AuthServiceImpl", e)
            // After logging, toResponseResult is called with a null response so the failure goes
            // through the same conversion and tag as the normal path.
            PlaybackStateCompatApi21.toResponseResult(null, "AuthServiceImpl clipboard", true)
        }
    }
}

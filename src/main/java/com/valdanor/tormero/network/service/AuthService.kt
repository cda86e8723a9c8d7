package com.valdanor.tormero.network.service

import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.BindTokenReq
import com.valdanor.tormero.network.protocol.auth.BindTokenResp
import com.valdanor.tormero.network.protocol.auth.GetPddIdReq
import com.valdanor.tormero.network.protocol.auth.GetPddIdResp
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeReq
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeResp
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.protocol.auth.PasswordLoginReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.network.protocol.auth.RefreshTokenResp
import com.valdanor.tormero.network.protocol.auth.ReportExtraReq
import com.valdanor.tormero.network.protocol.auth.ReportExtraResp
import com.valdanor.tormero.network.protocol.auth.SetPasswordReq
import com.valdanor.tormero.network.protocol.auth.SetPasswordResp
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenReq
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenResp
import com.valdanor.tormero.network.protocol.home.CommissionCardPopupResp
import retrofit2.Response

/**
 * Most calls answer with a Resource. getPddId returns the raw retrofit Response instead, so its
 * caller checks the HTTP status and body itself.
 */
interface AuthService {
    suspend fun loginByPassword(req: PasswordLoginReq): Resource<LoginResp>

    suspend fun getVerifyCode(verifyCodeRequest: GetVerifyCodeReq): Resource<GetVerifyCodeResp>

    suspend fun login(
        mobile: String,
        messageCode: String,
        pddId: String,
        antiContent: String
    ): Resource<LoginResp>

    suspend fun getPopWindowInfo(popupsType: Int): Resource<QueryPopWindowInfoResp>

    suspend fun getPopWindowInfoCallBack(
        popupsType: Int,
        action: Int
    ): Resource<QueryPopWindowInfoCallBackResp>

    suspend fun bindToken(bindTokenRequest: BindTokenReq): Resource<BindTokenResp>

    suspend fun setPassword(req: SetPasswordReq): Resource<SetPasswordResp>

    /**
     * Takes a full url per call rather than a fixed path, like reportExtra.
     */
    suspend fun getPddId(
        url: String,
        req: GetPddIdReq
    ): Response<GetPddIdResp>

    suspend fun refreshToken(): Resource<RefreshTokenResp>

    suspend fun unbindPushToken(req: UnbindPushTokenReq): Resource<UnbindPushTokenResp>

    suspend fun reportExtra(
        url: String,
        req: ReportExtraReq
    ): Resource<ReportExtraResp>

    suspend fun getCommissionCardPopup(): Resource<CommissionCardPopupResp>
}

/*
 * Declares Retrofit suspend endpoints for login, verification codes, passwords, token refresh and
 * binding, popup queries, the clipboard lookup and the new-user card. Fixed paths have no leading
 * slash, so Retrofit resolves them under the base URL's path. Four methods instead take their
 * address through @Url when they are called. Except reportExtra, each returns retrofit2.Response,
 * so a 4xx or 5xx comes back as a result with isSuccessful false, not as an exception. Network
 * failures still throw from the suspend call.
 */
package app.network.api

import app.resource.Resource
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface AuthApi {

    @POST("network_h5/weak_auth/account/loginV2")
    suspend fun loginV2(@Body req: LoginReq?): Response<LoginResp>

    @POST("network_h5/weak_auth/account/reset_pwd")
    suspend fun resetPassword(@Body req: SetPasswordReq): Response<SetPasswordResp>

    @POST("network_h5/weak_auth/account/login_pwd")
    suspend fun loginWithPassword(@Body req: PasswordLoginReq): Response<LoginResp>

    @POST("network_h5/weak_auth/account/createMessageCodeV2")
    suspend fun requestVerifyCode(@Body req: GetVerifyCodeReq): Response<GetVerifyCodeResp>

    /**
     * The POST still carries a body: the serialized EmptyReq.
     */
    @POST("network_h5/auth/account/refreshToken")
    suspend fun refreshToken(@Body req: EmptyReq): Response<RefreshTokenResp>

    @POST
    suspend fun unbindPushToken(@Url url: String, @Body req: UnbindPushTokenReq): Response<UnbindPushTokenResp>

    @POST
    suspend fun getPddId(@Url url: String, @Body req: GetPddIdReq): Response<GetPddIdResp>

    /**
     * This suspend method returns Resource instead of Response, so Retrofit parses the body
     * straight into Resource<ReportExtraResp> and throws HttpException on a non-2xx status.
     */
    @POST
    suspend fun reportExtra(@Url url: String, @Body req: ReportExtraReq): Resource<ReportExtraResp>

    @POST
    suspend fun bindToken(@Url url: String, @Body req: BindTokenReq): Response<BindTokenResp>

    @POST("network_h5/auth/popups/query/pop_window_info")
    suspend fun queryPopWindowInfo(@Body req: QueryPopWindowInfoReq): Response<QueryPopWindowInfoResp>

    @POST("network_h5/auth/popups/callback")
    suspend fun queryPopWindowInfoCallBack(@Body req: QueryPopWindowInfoCallBackReq): Response<QueryPopWindowInfoCallBackResp>

    @POST("network_h5/auth/goods/query/clipboard")
    suspend fun queryClipboard(@Body req: ClipboardReq): Response<ClipboardResp?>

    /**
     * This is the only GET in the interface, and it sends no request body.
     */
    @GET("network_h5/auth/new_user/guide/new_card/obtain")
    suspend fun obtainNewUserGuideCard(): Response<CommissionCardPopupResp>
}

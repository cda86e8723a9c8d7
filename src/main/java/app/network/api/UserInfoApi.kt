/*
 * Declares Retrofit suspend endpoints for the personal centre: user info, the new-user card,
 * task-system status, amounts and cards, and the announcement overview. All paths lie under
 * network_h5/auth/ except the overview, which is under weak_auth. The two task queries that
 * declare a nullable Response need a null check on the Response before its body is read.
 */
package app.network.api

import com.valdanor.tormero.network.model.EmptyReq
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoReq
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardUserInfoResp
import com.valdanor.tormero.network.protocol.personal.UserTaskStatusResp
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface UserInfoApi {

    /**
     * 查询个人中心-用戶基础信息
     */
    @POST("network_h5/auth/account/user_info")
    suspend fun queryUserInfo(@Body req: QueryPersonalUserInfoReq): Response<QueryPersonalUserInfoResp>

    /**
     * 获取新用户引导卡片信息
     */
    @GET("network_h5/auth/new_user/guide/new_card")
    suspend fun obtainNewCardInfo(): Response<CommissionCardInfoResp>

    /**
     * 查询用户任务状态
     */
    @GET("network_h5/auth/mission_system/user_status")
    suspend fun queryUserTaskStatus(): Response<UserTaskStatusResp>?

    /**
     * 查询用户任务金额信息
     */
    @POST("network_h5/auth/mission_system/user_amount")
    suspend fun queryTaskCardUserInfo(@Body req: EmptyReq): Response<TaskCardUserInfoResp>?

    /**
     * 查询任务卡信息
     */
    @POST("network_h5/auth/mission_system/card")
    suspend fun queryTaskCard(@Body req: TaskCardInfoReq): Response<TaskCardInfoResp>

    /**
     * 查询公告概览
     */
    @POST("network_h5/weak_auth/announcement/overview")
    suspend fun queryMessageOverview(): Response<QueryMessageOverviewResp>
}

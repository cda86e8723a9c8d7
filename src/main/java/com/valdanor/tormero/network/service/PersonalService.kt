package com.valdanor.tormero.network.service

import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoReq
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardUserInfoResp
import com.valdanor.tormero.network.protocol.personal.UserTaskStatusResp

/**
 * Every method is a suspend call returning a Resource, so callers run it in a coroutine and check
 * its status.
 */
interface PersonalService {
    suspend fun getPersonalRights(): Resource<QueryPersonalRightsInfoResp>

    suspend fun getPersonalUserInfo(
        req: QueryPersonalUserInfoReq
    ): Resource<QueryPersonalUserInfoResp>

    suspend fun getCommissionCardInfo(): Resource<CommissionCardInfoResp>

    suspend fun getUserTaskStatus(): Resource<UserTaskStatusResp>

    suspend fun getPromotionInfo(): Resource<PromotionInfoResp>

    suspend fun getTaskCardUserInfo(): Resource<TaskCardUserInfoResp>

    suspend fun getTaskCardInfo(req: TaskCardInfoReq): Resource<TaskCardInfoResp>

    /**
     * MessageService declares the same call, so a change to it concerns both.
     */
    suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp>
}

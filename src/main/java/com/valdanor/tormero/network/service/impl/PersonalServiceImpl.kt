/*
 * Implements PersonalService by forwarding each suspend call to one of two Retrofit interfaces and
 * passing the reply, a tag and true to PlaybackStateCompatApi21.toResponseResult, which yields the
 * Resource returned. UserInfoApi serves the message overview, task card, user info, commission
 * card, task status and task card user info. PersonalApi, built from
 * UrlConfigDelegate.getAdNetworkUrl(), serves the rights and promotion info. Both proxies are
 * created once per instance and shared by all methods, and no method relies on another being
 * called first.
 */
package com.valdanor.tormero.network.service.impl

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.network.api.PersonalApi
import app.network.api.UserInfoApi
import app.network.config.UrlConfigDelegate
import app.resource.Resource
import com.valdanor.tormero.network.service.PersonalService
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.model.EmptyReq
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

class PersonalServiceImpl : PersonalService {
    /**
     * Although it is named personalApi, this is typed UserInfoApi. Its getRetrofit call receives
     * null, while historyApi below passes an explicit URL.
     */
    private val personalApi = RetrofitFactory.getRetrofit(null)
        .create(UserInfoApi::class.java)

    // history endpoints are served from a separately configured base URL
    private val historyApi = RetrofitFactory.getRetrofit(UrlConfigDelegate.getAdNetworkUrl())
        .create(PersonalApi::class.java)

    /**
     * Returns the same response type as MessageServiceImpl.getMessageOverview, but it comes from
     * UserInfoApi.queryMessageOverview and carries its own tag.
     */
    override suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp> {
        return PlaybackStateCompatApi21.toResponseResult(personalApi.queryMessageOverview(), "PersonalServiceImpl queryMessageOverview", true)
    }

    /**
     * The caller's request goes to queryTaskCard unchanged, with no checks on req here.
     */
    override suspend fun getTaskCardInfo(req: TaskCardInfoReq): Resource<TaskCardInfoResp> {
        return PlaybackStateCompatApi21.toResponseResult(personalApi.queryTaskCard(req), "PersonalServiceImpl queryPersonalTaskCardInfo", true)
    }

    /**
     * Uses historyApi, so this request goes to the ad network URL client rather than the
     * null-argument one.
     */
    override suspend fun getPersonalRights(): Resource<QueryPersonalRightsInfoResp> {
        return PlaybackStateCompatApi21.toResponseResult(historyApi.getRightsInfo(), "PersonalServiceImpl queryPersonalRightsInfo", true)
    }

    override suspend fun getPersonalUserInfo(req: QueryPersonalUserInfoReq): Resource<QueryPersonalUserInfoResp> {
        return PlaybackStateCompatApi21.toResponseResult(personalApi.queryUserInfo(req), "PersonalServiceImpl queryPersonalUserInfo", true)
    }

    override suspend fun getCommissionCardInfo(): Resource<CommissionCardInfoResp> {
        // The API method is obtainNewCardInfo, while the tag and response type name a commission
        // card.
        return PlaybackStateCompatApi21.toResponseResult(personalApi.obtainNewCardInfo(), "PersonalServiceImpl queryPersonalCommissionCard", true)
    }

    override suspend fun getUserTaskStatus(): Resource<UserTaskStatusResp> {
        return PlaybackStateCompatApi21.toResponseResult(personalApi.queryUserTaskStatus(), "PersonalServiceImpl queryPersonalUserTaskStatus", true)
    }

    override suspend fun getPromotionInfo(): Resource<PromotionInfoResp> {
        // A new EmptyReq is built with no arguments on each call, because queryPromotionInfo takes
        // a request parameter.
        val emptyReq = EmptyReq()
        return PlaybackStateCompatApi21.toResponseResult(historyApi.queryPromotionInfo(emptyReq), "PersonalServiceImpl queryPromotionInfo", true)
    }

    override suspend fun getTaskCardUserInfo(): Resource<TaskCardUserInfoResp> {
        // Follows the same empty-request pattern as getPromotionInfo, but the request is sent
        // through UserInfoApi rather than historyApi.
        val emptyReq = EmptyReq()
        return PlaybackStateCompatApi21.toResponseResult(personalApi.queryTaskCardUserInfo(emptyReq), "PersonalServiceImpl queryTaskCardUserInfo", true)
    }
}

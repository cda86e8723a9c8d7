/*
 * Sends the popup, popup-click, commission-card and sign-mall-protocol requests to one of three
 * service objects and returns their results. The methods share no mutable state and need no call
 * order. Each method passes safeApiCall a log label naming the method and, in most cases, its
 * arguments. Only queryPopWindowInfo checks the reply after it arrives.
 */
package com.valdanor.tormero.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.R
import app.home.network.api.HomeDataApi
import com.valdanor.tormero.home.network.HomeServiceImpl
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.network.service.AuthService
import com.valdanor.tormero.network.service.PersonalService
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.network.service.impl.PersonalServiceImpl
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every query runs its request inside withContext(Dispatchers.IO) and wraps it through
 * safeApiCall, returning a Resource rather than throwing to the caller.
 */
class MainRepository {

    /**
     * The three services are created once with the repository and reused by every call.
     */
    private val authService: AuthService = AuthServiceImpl()
    private val personalService: PersonalService = PersonalServiceImpl()
    private val homeService: HomeDataApi = HomeServiceImpl()

    /**
     * 查询弹窗信息
     * @param popupsType 弹窗类型
     */
    suspend fun queryPopWindowInfo(popupsType: Int): Resource<QueryPopWindowInfoResp> =
        withContext(Dispatchers.IO) {
            // Declared var because a successful reply with unusable content is replaced below.
            var safeApiResult = PlaybackStateCompatApi21.safeApiCall(
                "MainRepository queryPopWindowInfo popupsType:$popupsType"
            ) {
                return@safeApiCall authService.getPopWindowInfo(popupsType)
            }
            // 请求成功但返回内容无效时转为错误结果
            if (safeApiResult.status == Status.SUCCESS) {
                val resp = safeApiResult.data
                // Example: status SUCCESS with resp.success false and errorMsg set becomes ERROR
                // carrying that message. With resp null, or with errorMsg null, the message falls
                // back to the R.string.na resource.
                if (resp == null || !resp.success || resp.result == null) {
                    safeApiResult = Resource(Status.ERROR, null, -1, resp?.errorMsg ?: ImStrings.getString(R.string.na))
                }
            }
            // Any result whose status is not SUCCESS is returned unchanged.
            safeApiResult
        }

    /**
     * 查询佣金卡弹窗信息
     */
    suspend fun queryCommissionCardPopupInfo() = withContext(Dispatchers.IO) {
        // The result type is inferred from safeApiCall, and no content check is applied, unlike
        // queryPopWindowInfo.
        PlaybackStateCompatApi21.safeApiCall(
            "MainRepository queryCommissionCardPopupInfo"
        ) {
            return@safeApiCall authService.getCommissionCardPopup()
        }
    }

    /**
     * 查询佣金卡领取状态
     */
    suspend fun queryCommissionCardStatus() = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall(
            "MainRepository queryCommissionCardStatus"
        ) {
            return@safeApiCall personalService.getCommissionCardInfo()
        }
    }

    /**
     * 记录弹窗点击
     */
    suspend fun queryPopupsCallBack(popupsType: Int, action: Int) = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall(
            "MainRepository queryPopupsCallBack popupsType:$popupsType,action:$action "
        ) {
            // Both arguments go into the log label, so each logged callback can be matched to its
            // popup and action.
            return@safeApiCall authService.getPopWindowInfoCallBack(popupsType, action)
        }
    }

    /**
     * 查询签约商城协议
     */
    suspend fun querySignMallProtocol(type: Int) = withContext(Dispatchers.IO) {
        // The label leaves out type, so log lines for different protocol types read the same.
        PlaybackStateCompatApi21.safeApiCall(
            "MainRepository querySignMallProtocol"
        ) {
            return@safeApiCall homeService.getSignMallProtocol(type)
        }
    }
}

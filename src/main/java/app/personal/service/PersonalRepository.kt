package app.personal.service

import com.valdanor.tormero.network.service.PersonalService
import com.valdanor.tormero.network.service.impl.PersonalServiceImpl
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoReq
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R

/**
 * Personal 模块的数据仓库，持有个人服务实例
 */
class PersonalRepository {
    /**
     * Each repository builds its own service instance, so it is not shared between repositories.
     */
    val service: PersonalService = PersonalServiceImpl()

    suspend fun queryPersonalRightsInfo(): Resource<QueryPersonalRightsInfoResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryPersonalRightsInfoResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalRightsInfo") {
                service.getPersonalRights()
            }
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let {
                    // Both the success flag and a non-null result are needed. Success with a null
                    // result is still treated as an error.
                    if (it.success && it.result != null) {
                        // valid response, keep the original resource
                    } else {
                        // The data is dropped on this error path, so callers never see a partial
                        // body. The errorCode is passed through from the server.
                        return Resource(
                            Status.ERROR,
                            null,
                            it.errorCode,
                            it.errorMsg
                                ?: ImStrings.getString(R.string.network_error_retry_later)
                        )
                    }
                } ?: let {
                    // A null body on SUCCESS maps to ERROR with code -1, which is the only code
                    // this method makes up itself.
                    return Resource(
                        Status.ERROR,
                        null,
                        -1,
                        ImStrings.getString(R.string.network_error_retry_later)
                    )
                }
            }
            else -> {
                Logger.i(TAG, "queryPersonalRightsInfo failed")
            }
        }
        // Non-success statuses are only logged at info level, not rewritten, so the helper's own
        // error details reach the caller.
        return resource
    }

    /**
     * The caller's req is sent as given.
     */
    suspend fun queryPersonalUserInfo(req: QueryPersonalUserInfoReq): Resource<QueryPersonalUserInfoResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryPersonalUserInfoResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalUserInfo") {
                service.getPersonalUserInfo(req)
            }
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let {
                    // Valid only when success is true and result is non-null. Otherwise the
                    // response is rewritten as an error below.
                    if (it.success && it.result != null) {
                        // valid response, keep the original resource
                    } else {
                        // Business failure maps to ERROR with null data and the server errorCode.
                        // A missing errorMsg falls back to the localized retry text.
                        return Resource(
                            Status.ERROR,
                            null,
                            it.errorCode,
                            it.errorMsg
                                ?: ImStrings.getString(R.string.network_error_retry_later)
                        )
                    }
                } ?: let {
                    // Empty body on a transport success maps to ERROR with code -1 and the generic
                    // retry message.
                    return Resource(
                        Status.ERROR,
                        null,
                        -1,
                        ImStrings.getString(R.string.network_error_retry_later)
                    )
                }
            }
            else -> {
                Logger.i(TAG, "queryPersonalUserInfo failed")
            }
        }
        // Returned unchanged for a valid SUCCESS and for every non-success status.
        return resource
    }

    suspend fun queryMessageOverview(): Resource<QueryMessageOverviewResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryMessageOverviewResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalRightsInfo") {
                service.getMessageOverview()
            }
        // Only a transport-level SUCCESS is checked further. Any other status is logged and
        // returned as the helper produced it.
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let {
                    // A transport success can still carry a business failure. It counts as valid
                    // only when the body says success and has a non-null result.
                    if (it.success && it.result != null) {
                        // valid response, keep the original resource
                    } else {
                        // A business failure becomes ERROR with no data and the server's
                        // errorCode. The message falls back to the generic retry text when
                        // errorMsg is null.
                        return Resource(
                            Status.ERROR,
                            null,
                            it.errorCode,
                            it.errorMsg
                                ?: ImStrings.getString(R.string.network_error_retry_later)
                        )
                    }
                } ?: let {
                    // A SUCCESS with a null body is also turned into ERROR, using code -1 and the
                    // generic retry text.
                    return Resource(
                        Status.ERROR,
                        null,
                        -1,
                        ImStrings.getString(R.string.network_error_retry_later)
                    )
                }
            }
            else -> {
                Logger.i(TAG, "queryMessageOverview failed")
            }
        }
        // Reached on a valid SUCCESS or on any non-success status. Both return the helper's
        // resource as it is.
        return resource
    }

    /**
     * Wraps the commission card request. The helper is named by its odd name, and its result passes
     * through unchanged with no success or result check.
     */
    // request runs through the shared safe API call helper
    suspend fun queryCommissionCardInfo() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryCommissionCardInfo") {
        service.getCommissionCardInfo()
    }

    /**
     * Requests the given page.
     */
    // request runs through the shared safe API call helper
    suspend fun queryTaskCardInfo(page: Int) = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryTaskCardInfo") {
        // The page is wrapped in TaskCardInfoReq. The response is not validated here.
        service.getTaskCardInfo(TaskCardInfoReq(page))
    }

    /**
     * Thin wrapper. The helper's Resource is returned without any success or result validation.
     */
    // request runs through the shared safe API call helper
    suspend fun queryPromotionInfo() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryPromotionInfo") {
        service.getPromotionInfo()
    }

    /**
     * Thin wrapper. The caller must check the body's success and result itself.
     */
    // request runs through the shared safe API call helper
    suspend fun queryTaskCardUserInfo() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryTaskCardUserInfo") {
        service.getTaskCardUserInfo()
    }

    /**
     * Thin wrapper. Business-level failures inside a SUCCESS body are passed to the caller unchecked.
     */
    // request runs through the shared safe API call helper
    suspend fun queryUserTaskStatus() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryUserTaskStatus") {
        service.getUserTaskStatus()
    }

    companion object {
        private const val TAG = "PersonalRepository"
    }
}

package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import app.personal.service.PersonalRepository
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.tracker.ImStrings

/**
 * The request object is fixed when this is built, so each call sends the same req.
 */
class PersonalRepositoryQueryPersonalUserInfo(
    private val repository: PersonalRepository,
    private val req: QueryPersonalUserInfoReq
) {
    suspend operator fun invoke(): Resource<QueryPersonalUserInfoResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryPersonalUserInfoResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalUserInfo") {
                repository.service.getPersonalUserInfo(req)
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

    companion object {
        private const val TAG = "PersonalRepository"
    }
}

package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import app.personal.service.PersonalRepository
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.tracker.ImStrings

class PersonalRepositoryQueryPersonalRightsInfo(
    private val repository: PersonalRepository
) {
    suspend operator fun invoke(): Resource<QueryPersonalRightsInfoResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryPersonalRightsInfoResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalRightsInfo") {
                repository.service.getPersonalRights()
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

    companion object {
        private const val TAG = "PersonalRepository"
    }
}

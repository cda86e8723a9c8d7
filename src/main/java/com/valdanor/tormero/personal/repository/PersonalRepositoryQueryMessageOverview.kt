package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import app.personal.service.PersonalRepository
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.tracker.ImStrings

class PersonalRepositoryQueryMessageOverview(
    private val repository: PersonalRepository
) {
    suspend operator fun invoke(): Resource<QueryMessageOverviewResp> {
        // request runs through the shared safe API call helper
        val resource: Resource<QueryMessageOverviewResp> =
            PlaybackStateCompatApi21.safeApiCall("TAG queryPersonalRightsInfo") {
                repository.service.getMessageOverview()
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

    companion object {
        private const val TAG = "PersonalRepository"
    }
}

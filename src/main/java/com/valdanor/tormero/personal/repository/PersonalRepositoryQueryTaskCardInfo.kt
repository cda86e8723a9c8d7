package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.personal.service.PersonalRepository
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoReq

/**
 * The page is fixed at construction. Each invoke requests that same page.
 */
class PersonalRepositoryQueryTaskCardInfo(
    private val repository: PersonalRepository,
    private val page: Int
) {
    // request runs through the shared safe API call helper
    suspend operator fun invoke() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryTaskCardInfo") {
        // The page is wrapped in TaskCardInfoReq. The response is not validated here.
        repository.service.getTaskCardInfo(TaskCardInfoReq(page))
    }
}

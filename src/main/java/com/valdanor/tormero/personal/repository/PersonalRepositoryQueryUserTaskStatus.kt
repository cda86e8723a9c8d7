package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.personal.service.PersonalRepository

/**
 * Thin wrapper. Business-level failures inside a SUCCESS body are passed to the caller unchecked.
 */
class PersonalRepositoryQueryUserTaskStatus(
    private val repository: PersonalRepository
) {
    // request runs through the shared safe API call helper
    suspend operator fun invoke() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryUserTaskStatus") {
        repository.service.getUserTaskStatus()
    }
}

package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.personal.service.PersonalRepository

/**
 * Thin wrapper. The caller must check the body's success and result itself.
 */
class PersonalRepositoryQueryTaskCardUserInfo(
    private val repository: PersonalRepository
) {
    // request runs through the shared safe API call helper
    suspend operator fun invoke() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryTaskCardUserInfo") {
        repository.service.getTaskCardUserInfo()
    }
}

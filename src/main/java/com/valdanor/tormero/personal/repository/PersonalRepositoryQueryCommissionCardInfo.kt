package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.personal.service.PersonalRepository

/**
 * Wraps the commission card request. The helper is named by its odd name, and its result passes
 * through unchanged with no success or result check.
 */
class PersonalRepositoryQueryCommissionCardInfo(
    private val repository: PersonalRepository
) {
    // request runs through the shared safe API call helper
    suspend operator fun invoke() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryCommissionCardInfo") {
        repository.service.getCommissionCardInfo()
    }
}

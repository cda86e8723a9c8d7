package com.valdanor.tormero.personal.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.personal.service.PersonalRepository

/**
 * Thin wrapper. The helper's Resource is returned without any success or result validation.
 */
class PersonalRepositoryQueryPromotionInfo(
    private val repository: PersonalRepository
) {
    // request runs through the shared safe API call helper
    suspend operator fun invoke() = PlaybackStateCompatApi21.safeApiCall("PersonalRepository queryPromotionInfo") {
        repository.service.getPromotionInfo()
    }
}

package com.valdanor.tormero.message.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.network.service.MessageService
import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.service.impl.MessageServiceImpl

/**
 * The message screen's data, from the message service.
 */
class MessageRepository {

    /**
     * Each repository builds its own service instance.
     */
    private val service: MessageService = MessageServiceImpl()

    /** A failed call comes back as an ERROR resource, never as an exception. */
    suspend fun queryMessageOverview(): Resource<QueryMessageOverviewResp> =
        PlaybackStateCompatApi21.safeApiCall("MessageRepository queryMessageOverview") {
            // PersonalService declares the same overview call; this repository reads it through
            // MessageService.
            service.getMessageOverview()
        }
}

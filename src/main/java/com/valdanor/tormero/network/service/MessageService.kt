package com.valdanor.tormero.network.service

import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp

/**
 * MessageRepository reads the message overview through this interface.
 */
interface MessageService {
    suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp>
}

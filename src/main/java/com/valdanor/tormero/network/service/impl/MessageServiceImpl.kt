/*
 * Exposes the message overview as a Resource through one suspend method, which calls a
 * Retrofit-created MessageApi and passes its reply to PlaybackStateCompatApi21.toResponseResult.
 */
package com.valdanor.tormero.network.service.impl

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.network.api.MessageApi
import app.resource.Resource
import com.valdanor.tormero.network.service.MessageService
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp

class MessageServiceImpl : MessageService {
    /**
     * The proxy is created once per instance and uses the client that getRetrofit returns for a
     * null argument.
     */
    private val messageApi = RetrofitFactory.getRetrofit(null)
        .create(MessageApi::class.java)

    override suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp> {
        return PlaybackStateCompatApi21.toResponseResult(messageApi.queryOverview(), "MessageServiceImpl queryMessageOverview", true)
    }

}

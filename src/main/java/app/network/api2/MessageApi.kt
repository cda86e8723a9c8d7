package app.network.api2

import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp

interface MessageApi {
    suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp>
}

/*
 * Posts with no body to the announcement overview path, the same one
 * UserInfoApi.queryMessageOverview calls.
 */
package app.network.api

import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import retrofit2.Response
import retrofit2.http.POST

interface MessageApi {

    @POST("network_h5/weak_auth/announcement/overview")
    suspend fun queryOverview(): Response<QueryMessageOverviewResp>
}

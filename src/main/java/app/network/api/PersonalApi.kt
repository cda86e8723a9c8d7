/*
 * Declares Retrofit endpoints under network/api/ for rights info, promotion info, signing the mall
 * protocol and deleting collected goods. Each is a suspend POST.
 */
package app.network.api

import com.valdanor.tormero.network.model.EmptyReq
import com.valdanor.tormero.network.protocol.home.GoodsCollectDeleteReq
import com.valdanor.tormero.network.protocol.home.GoodsCollectDeleteResp
import com.valdanor.tormero.network.protocol.home.SignMallProtocolReq
import com.valdanor.tormero.network.protocol.home.SignMallProtocolResp
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PersonalApi {

    /**
     * The response is nullable, and so is its body, so callers must check each level.
     */
    @POST("network/api/account/rightsInfo")
    suspend fun getRightsInfo(): Response<QueryPersonalRightsInfoResp>?

    @POST("network/api/account/queryPromotionInfo")
    suspend fun queryPromotionInfo(@Body req: EmptyReq): Response<PromotionInfoResp>

    /**
     * The protocol counts as accepted only when the Response has isSuccessful true, because a 4xx
     * or 5xx comes back as a Response, not as an exception.
     */
    @POST("network/api/account/signMallProtocol")
    suspend fun signMallProtocol(@Body req: SignMallProtocolReq): Response<SignMallProtocolResp>

    @POST("network/api/collect/delete")
    suspend fun deleteGoodsCollect(@Body req: GoodsCollectDeleteReq): Response<GoodsCollectDeleteResp>
}

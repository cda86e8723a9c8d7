/*
 * Retrofit service for popup queries, popup callback reporting, and the priority and mutually
 * exclusive type lookups. Each method is a suspend function returning Response, so callers check
 * the status and body themselves instead of getting an exception on non-2xx codes. Paths are
 * relative and resolve against the base URL of the Retrofit instance that builds this interface.
 */
package app.popup.network

import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.popup.network.req.ExclusivePopupInfoReq
import com.valdanor.tormero.popup.network.resp.ExclusivePopupList
import com.valdanor.tormero.popup.network.resp.PopupListResp
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface PopupApi {

  /**
   * 查询弹窗信息
   */
  @POST("network_h5/auth/popups/query/pop_window_info")
  suspend fun queryPopWindowInfo(@Body req: QueryPopWindowInfoReq): Response<QueryPopWindowInfoResp>

  /**
   * 上报弹窗回调信息
   */
  @POST("network_h5/auth/popups/callback")
  suspend fun reportPopupCallback(@Body req: QueryPopWindowInfoCallBackReq): Response<QueryPopWindowInfoCallBackResp>

  /**
   * 查询弹窗优先级列表
   */
  @GET("network_h5/weak_auth/common/pop_priority")
  suspend fun queryPopPriority(): Response<PopupListResp>

  /**
   * 查询互斥弹窗类型
   */
  @GET("network_h5/auth/popups/query/mutuality_exclusive_type")
  suspend fun queryMutualExclusiveType(): Response<ExclusivePopupList>

  /**
   * 查询对应类型的弹窗信息
   */
  @POST("network_h5/auth/popups/query/exclusive_info")
  suspend fun queryExclusivePopupInfo(@Body req: ExclusivePopupInfoReq): Response<QueryPopWindowInfoResp>

  companion object {
    // @JvmField exposes version to Java as a plain static field on PopupApi, with no getter.
    @JvmField
    val version: Int = 0
  }
}

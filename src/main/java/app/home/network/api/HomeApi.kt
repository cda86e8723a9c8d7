/*
 * Declares the home endpoints for Retrofit to turn into a generated client; nothing here runs
 * until a Retrofit instance creates the implementation. The six GET calls take no arguments, while
 * each of the six POST calls sends its single request object as the body through the converter
 * configured on that Retrofit instance. Paths have no leading slash, so Retrofit resolves them
 * relative to the base URL, including any path segment the base URL ends with. Because every
 * method returns Response rather than the bare body, a non-2xx reply does not throw: callers must
 * check isSuccessful and handle a null body, while a failed connection still throws from the
 * suspend call.
 */
package app.home.network.api

import com.valdanor.tormero.network.protocol.home.QuerySuperPackageInfoResp
import com.valdanor.tormero.network.model.EmptyReq
import com.valdanor.tormero.network.protocol.home.ActivityListResp
import com.valdanor.tormero.network.protocol.home.GoodsCollectAddReq
import com.valdanor.tormero.network.protocol.home.GoodsCollectAddResp
import com.valdanor.tormero.network.protocol.home.NotifyListResp
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsReq
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.network.protocol.home.SearchSuggestionReq
import com.valdanor.tormero.network.protocol.home.SearchSuggestionResp
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit service for home endpoints. Paths under weak_auth and auth differ in the login they
 * need, set by the server; every call suspends and wraps its body in a Response.
 */
interface HomeApi {
    /**
     * An interface may hold a companion, so the constant is read as HomeApi.initialIndex without
     * any instance of the service.
     */
    companion object{
        /**
         * As a const val it is inlined into each caller at compile time, so changing it only takes
         * effect in code that is rebuilt.
         */
        const val initialIndex = 0
    }

    /**
     * 获取通知列表
     */
    @GET("network_h5/weak_auth/common/notify_list")
    suspend fun getNotifyList(): Response<NotifyListResp>

    /**
     * 获取常用搜索关键词
     */
    @GET("network_h5/auth/goods/query_top_keywords")
    suspend fun getTopKeywords(): Response<QueryTopKeywordsResp>

    /**
     * 获取首页运营位
     */
    @GET("network_h5/weak_auth/goods/query_opt_list")
    suspend fun getOptList(): Response<QueryOptListResp>

    /**
     * 获取首页活动
     */
    @GET("network_h5/weak_auth/common/activity_list")
    suspend fun getActivityList(): Response<ActivityListResp>

    /**
     * 获取商品频道配置
     */
    @GET("network_h5/weak_auth/goods/query_channel_config")
    suspend fun getChannelConfig(): Response<QueryChannelConfigResp>

    /**
     * 获取商品标签信息
     */
    @GET("network_h5/weak_auth/common/label_info")
    suspend fun getLabelInfo(): Response<QueryLabelInfoResp>

    /**
     * 推荐搜索
     */
    @POST("network_h5/weak_auth/common/keyword/suggest")
    suspend fun suggestKeyword(
        @Body req: SearchSuggestionReq,
    ): Response<SearchSuggestionResp>

    /**
     * 请求商品搜索列表
     */
    @POST("network_h5/weak_auth/goods/query_goodslist")
    suspend fun queryGoodsList(
        @Body req: QueryGoodsListReq,
    ): Response<QueryGoodsListResp>

    /**
     * 请求频道商品列表
     */
    @POST("network_h5/weak_auth/goods/query_channel_goodslist")
    suspend fun queryChannelGoodsList(
        @Body req: QueryChannelGoodsListReq,
    ): Response<QueryChannelGoodsListResp>

    /**
     * 请求热销商品列表
     */
    @POST("network_h5/auth/goods/query_top_goodslist")
    suspend fun queryTopGoods(
        @Body req: QueryTopGoodsReq,
    ): Response<QueryTopGoodsResp>

    /**
     * 收藏商品
     */
    @POST("network_h5/auth/goods/collect/add")
    suspend fun addCollect(
        @Body req: GoodsCollectAddReq,
    ): Response<GoodsCollectAddResp>

    /**
     * 超级红包
     */
    @POST("network_h5/auth/activity/super_red_packet/info")
    suspend fun getSuperPackageInfo(
        @Body req: EmptyReq,
    ): Response<QuerySuperPackageInfoResp>
}

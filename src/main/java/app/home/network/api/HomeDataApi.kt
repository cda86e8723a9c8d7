/*
 * Declares the home data operations as suspend calls that return a Resource instead of Retrofit's
 * Response. Arguments are plain values rather than request objects, so an implementation has to
 * build each request body itself, for example turning pageNumber, keyword and the filter lists
 * into a goods-list query. It also covers commission cards, message overviews, collect deletion
 * and a signing agreement, none of which HomeApi declares. Most filter arguments of queryGoodsList
 * and the paging arguments of queryChannelGoodsList are nullable, whereas getTopGoods requires all
 * three of its values.
 */
package app.home.network.api

import app.resource.Resource
import com.valdanor.tormero.network.protocol.home.ActivityListResp
import com.valdanor.tormero.network.protocol.home.GoodsCollectAddResp
import com.valdanor.tormero.network.protocol.home.GoodsCollectDeleteResp
import com.valdanor.tormero.network.protocol.home.NotifyListResp
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.network.protocol.home.SignMallProtocolResp
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp

/**
 * Each member suspends, so callers need a coroutine scope. Every result comes back in the single
 * Resource type from app.resource, so callers handle one wrapper type instead of raw HTTP
 * responses.
 */
interface HomeDataApi {
    /**
     * 获取通知列表
     */
    suspend fun getNotifyList(): Resource<NotifyListResp>

    /**
     * 获取常用搜索关键词
     */
    suspend fun getTopKeywords(): Resource<QueryTopKeywordsResp>

    /**
     * 获取首页运营位
     */
    suspend fun getOptList(): Resource<QueryOptListResp>

    /**
     * 获取首页活动
     */
    suspend fun getActivityList(): Resource<ActivityListResp>

    /**
     * 获取商品频道配置
     */
    suspend fun getChannelConfig(): Resource<QueryChannelConfigResp>

    /**
     * 获取商品标签信息
     */
    suspend fun getLabelInfo(): Resource<QueryLabelInfoResp>

    /**
     * 获取佣金卡片信息
     */
    suspend fun getCommissionCardInfo(): Resource<CommissionCardInfoResp>

    /**
     * 请求商品搜索列表
     */
    suspend fun queryGoodsList(
        pageNumber: Int,
        pageSize: Int,
        optId: Int?,
        listId: String?,
        keyword: String?,
        sortType: Int?,
        hasCoupon: Boolean?,
        inBigSale: List<Int>?,
        priceRangeList: List<QueryGoodsListReq.RangeItem>?,
    ): Resource<QueryGoodsListResp>

    /**
     * 请求频道商品列表
     */
    suspend fun queryChannelGoodsList(
        channelCodes: List<String>,
        pageNumber: Int?,
        pageSize: Int?,
    ): Resource<QueryChannelGoodsListResp>

    /**
     * 请求热销商品列表
     */
    suspend fun getTopGoods(
        columnId: Int,
        pageNumber: Int,
        pageSize: Int,
    ): Resource<QueryTopGoodsResp>

    /**
     * 收藏商品
     */
    suspend fun addCollect(
        goodsId: Long,
        optId: Long,
    ): Resource<GoodsCollectAddResp>

    /**
     * 取消收藏商品
     */
    suspend fun deleteCollect(collectIds: List<Long>): Resource<GoodsCollectDeleteResp>

    /**
     * 获取消息概览
     */
    suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp>

    /**
     * 获取签约协议
     */
    suspend fun getSignMallProtocol(agreeType: Int): Resource<SignMallProtocolResp>
}

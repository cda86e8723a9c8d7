/*
 * Builds the home-screen network layer by turning HomeApi, GoodsCollectApi and PersonalService
 * calls into ApiResult values. Most methods pack their arguments into a request object, call
 * homeApi and pass the raw response to NetworkUtils.parseResponse under a tag naming the method.
 * Two methods, the message overview and the commission card, delegate to a PersonalServiceImpl
 * instance through safeApiCall. Of these two, only the message overview then checks the business
 * payload. The class holds three API or service fields that every call shares.
 */
package com.valdanor.tormero.network.service.impl

import core.app.main.extension.common.util.NetworkUtils
import core.app.main.network.api.GoodsCollectApi
import core.app.main.network.api.HomeApi
import core.app.main.network.service.HomeService
import core.app.main.network.service.PersonalService
import core.app.main.network.result.ApiResult
import core.app.base.log.Logger
import com.valdanor.tormero.network.R
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.protocol.home.ActivityListResp
import com.valdanor.tormero.network.protocol.home.GoodsCollectAddReq
import com.valdanor.tormero.network.protocol.home.GoodsCollectAddResp
import com.valdanor.tormero.network.protocol.home.GoodsCollectDeleteReq
import com.valdanor.tormero.network.protocol.home.GoodsCollectDeleteResp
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
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.vo.Status
import kotlinx.coroutines.coroutineScope

/**
 * 首页相关接口服务实现
 *
 * 实现 HomeService 接口，包括消息概览、通知列表、
 * 关键词、活动、频道、标签、返利卡等首页展示数据及商品相关接口。
 */
class HomeServiceImpl : HomeService {

    /**
     * Every homeApi call in this class goes through this one Retrofit-created proxy. Adding a
     * favourite also uses it, while deleting a favourite uses goodsCollectApi below.
     */
    private val homeApi: HomeApi = RetrofitFactory.getInstance(null).create(HomeApi::class.java)
    /**
     * goodsCollectDelete is the only method that uses this API.
     */
    private val goodsCollectApi: GoodsCollectApi = GoodsCollectApi.getInstance()
    /**
     * A private instance that queryMessageOverview and queryCommissionCardInfo delegate to.
     */
    private val personalService: PersonalService = PersonalServiceImpl()

    /**
     * 消息概览（复用个人权益详情）
     *
     * 此接口实际调用的是个人中心的权益详情接口，业务数据无效时转为错误结果。
     */
    override suspend fun queryMessageOverview(): ApiResult<QueryMessageOverviewResp> {
        // The log tag names the personal-rights call, not queryMessageOverview, so logs from this
        // path carry that tag.
        var result = NetworkUtils.safeApiCall("HomeServiceImpl queryPersonalRightsInfo") {
            personalService.queryPersonalRightsInfo()
        }
        // 首个状态以外均视为请求失败
        if (result.status.ordinal != 0) {
            Logger.error("HomeServiceImpl", "queryMessageOverview failed")
            return result
        }
        val data = result.data
        // A result can be successful at the transport level and still fail here. If data has
        // success=false and errorCode 1002, the method returns ERROR with code 1002. If data is
        // null, it returns code -1 with the localized retry-later message.
        if (data == null || !data.success || data.result == null) {
            result = ApiResult(
                Status.ERROR,
                null,
                data?.errorCode ?: -1,
                data?.errorMsg ?: NetworkUtils.getString(R.string.network_error_retry_later)
            )
        }
        // On success, the original result from safeApiCall is returned unchanged.
        return result
    }

    /**
     * 公告/通知列表
     */
    override suspend fun queryNotifyList(): ApiResult<NotifyListResp> {
        val response = homeApi.queryNotifyList()
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryNotifyList", true)
    }

    /**
     * 热搜关键词
     */
    override suspend fun queryTopKeywords(): ApiResult<QueryTopKeywordsResp> {
        val response = homeApi.queryTopKeywords()
        // Unlike the neighbouring calls, this one passes no third argument, so parseResponse uses
        // its default for that parameter.
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryTopKeywords")
    }

    /**
     * Opt 列表
     */
    override suspend fun queryOptList(): ApiResult<QueryOptListResp> {
        val response = homeApi.queryOptList()
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryOptList", true)
    }

    /**
     * 活动列表
     */
    override suspend fun queryActivityList(): ApiResult<ActivityListResp> {
        val response = homeApi.queryActivityList()
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryActivityList", true)
    }

    /**
     * 频道配置
     */
    override suspend fun queryChannelConfig(): ApiResult<QueryChannelConfigResp> {
        val response = homeApi.queryChannelConfig()
        // Same pattern as the other list queries: a no-argument request whose response goes
        // straight to parseResponse.
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryChannelConfig", true)
    }

    /**
     * 标签信息
     */
    override suspend fun queryLabelInfo(): ApiResult<QueryLabelInfoResp> {
        val response = homeApi.queryLabelInfo()
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryLabelInfo", true)
    }

    /**
     * 返利卡信息（复用个人返佣卡详情）
     */
    override suspend fun queryCommissionCardInfo(): ApiResult<CommissionCardInfoResp> {
        // The result is not checked for data.success here, so a failure in the business payload
        // reaches callers as a successful ApiResult.
        return NetworkUtils.safeApiCall("HomeServiceImpl queryCommissionCardInfo") {
            personalService.queryCommissionCardInfo()
        }
    }

    /**
     * 商品榜单
     */
    override suspend fun queryTopGoodsList(
        topKey: Int, channel: Int, artId: Int
    ): ApiResult<QueryTopGoodsResp> {
        // The arguments map by position to the QueryTopGoodsReq constructor, so all three Int
        // parameters must keep the same order.
        val request = QueryTopGoodsReq(topKey, channel, artId)
        val response = homeApi.queryTopGoodsList(request)
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryTopGoodsList", true)
    }

    /**
     * 添加商品收藏夹
     */
    override suspend fun goodsCollectAdd(
        goodsId: Long, collectType: Int
    ): ApiResult<GoodsCollectAddResp> {
        // The request carries a list, but this method always sends exactly one item.
        val goodsCollects = mutableListOf(
            GoodsCollectAddReq.GoodsCollectVo(goodsId, collectType)
        )
        val request = GoodsCollectAddReq(goodsCollects)
        val response = homeApi.goodsCollectAdd(request)
        return NetworkUtils.parseResponse(response, "HomeServiceImpl goodsCollectAdd", true)
    }

    /**
     * 商品列表
     */
    override suspend fun queryGoodsList(
        page: Int,
        pageSize: Int,
        categoryId: Int?,
        keyword: String?,
        label: String?,
        labelTagId: Int?,
        isFavorite: Boolean?,
        ids: List<Int>?,
        searchTypeList: List<QueryGoodsListReq.RangeItem>?
    ): ApiResult<QueryGoodsListResp> {
        // The constructor order differs from the method parameters, with categoryId first. Since
        // page is Int and categoryId is Int?, swapping them would still compile and send the wrong
        // values.
        val request = QueryGoodsListReq(
            categoryId, page, pageSize, keyword, label, labelTagId, isFavorite, ids, searchTypeList
        )
        val response = homeApi.queryGoodsList(request)
        // As in queryTopKeywords, the third parseResponse argument is left at its default.
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryGoodsList")
    }

    /**
     * 频道商品列表
     */
    override suspend fun queryChannelGoodsList(
        pitchChannels: List<String>,
        page: Int?,
        pageSize: Int?
    ): ApiResult<QueryChannelGoodsListResp> {
        // A null page or pageSize is passed through unchanged, so the request object decides how
        // absent paging is sent.
        val request = QueryChannelGoodsListReq(pitchChannels, page, pageSize)
        val response = homeApi.queryChannelGoodsList(request)
        return NetworkUtils.parseResponse(response, "HomeServiceImpl queryChannelGoodsList", true)
    }

    /**
     * 删除商品收藏夹
     */
    override suspend fun goodsCollectDelete(ids: List<Long>): ApiResult<GoodsCollectDeleteResp> {
        val request = GoodsCollectDeleteReq(ids)
        // This uses goodsCollectApi instead of homeApi, unlike goodsCollectAdd.
        val response = goodsCollectApi.goodsCollectDelete(request)
        return NetworkUtils.parseResponse(response, "HomeServiceImpl goodsCollectDelete", true)
    }

    // ========== 搜索页接口实现 ==========

    /**
     * 搜索补全
     */
    override suspend fun querySearchSuggestions(
        keyword: String,
        queryTime: Long
    ) = coroutineScope {
        // Here the network call runs inside the safeApiCall block, whereas the other homeApi
        // methods call the API directly and only parse afterwards. The value of the coroutineScope
        // block becomes the method's return value.
        NetworkUtils.safeApiCall("HomeServiceImpl querySearchSuggestions") {
            val response = homeApi.searchSuggestions(SearchSuggestionReq(keyword, queryTime))
            // The keyword is added to the log tag, so each suggestion request can be told apart in
            // logs.
            NetworkUtils.parseResponse(response, "HomeServiceImpl querySearchSuggestions keyword=$keyword", true)
        }
    }
}

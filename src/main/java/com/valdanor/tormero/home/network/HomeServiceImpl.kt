/*
 * Fetches home-screen data from remote endpoints and hands each outcome back as a Resource.
 * Requests go through three backends created once per instance: homeApi on the default Retrofit,
 * historyApi on the ad network base URL, and personalService for message and commission data. Most
 * methods build a request object from their arguments, make the call, and pass the result to
 * toResponseResult with a log tag. Three methods also wrap that in safeApiCall on Dispatchers.IO.
 * Only getMessageOverview checks the response body itself after the call.
 */
package com.valdanor.tormero.home.network

import android.support.v4.media.session.PlaybackStateCompatApi21

import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.R
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.model.EmptyReq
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
import com.valdanor.tormero.network.protocol.home.QuerySuperPackageInfoResp
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsReq
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.network.protocol.home.SearchSuggestionReq
import com.valdanor.tormero.network.protocol.home.SearchSuggestionResp
import com.valdanor.tormero.network.protocol.home.SignMallProtocolReq
import com.valdanor.tormero.network.protocol.home.SignMallProtocolResp
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.service.impl.PersonalServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings
import app.network.config.UrlConfigDelegate
import app.home.network.api.HomeApi
import app.home.network.api.HomeDataApi
import app.network.api.PersonalApi
import com.valdanor.tormero.network.service.PersonalService
import app.resource.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeServiceImpl : HomeDataApi {
    /**
     * Built with a null argument to getRetrofit, unlike historyApi, so home endpoints use whatever
     * base getRetrofit picks for null.
     */
    private val homeApi = RetrofitFactory.getRetrofit(null).create(HomeApi::class.java)

    private val personalService: PersonalService = PersonalServiceImpl()

    /**
     * Uses the ad network URL as its base. deleteCollect and getSignMallProtocol go through this
     * client rather than homeApi.
     */
    private val historyApi =
        RetrofitFactory.getRetrofit(UrlConfigDelegate.getAdNetworkUrl())
            .create(PersonalApi::class.java)

    override suspend fun getMessageOverview(): Resource<QueryMessageOverviewResp> {
        // personalService is called inside the safeApiCall lambda, so the call runs within
        // safeApiCall's handling. The returned Resource is then checked below.
        val res = PlaybackStateCompatApi21.safeApiCall("HomeServiceImpl queryPersonalRightsInfo") { personalService.getMessageOverview() }

        return if (res.status == Status.SUCCESS) {
            val data = res.data
            // A missing body or an unsuccessful result is reported as an error
            if (data == null || !data.success || data.result == null) {
                // For example, a SUCCESS resource whose body has success false and errorCode 1001
                // becomes ERROR with code 1001. A null body becomes ERROR with code -1 and the
                // localized retry-later text.
                Resource(
                    status = Status.ERROR,
                    data = null,
                    code = data?.errorCode ?: -1,
                    message = data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                )
            } else res

        } else {
            // Non-success results are logged and returned unchanged, without the body checks
            // above.
            Logger.i("HomeServiceImpl", "queryMessageOverview failed")
            res
        }

    }

    override suspend fun getNotifyList(): Resource<NotifyListResp> {
        // The trailing true is passed to toResponseResult by some calls and omitted by others,
        // such as queryTopKeywords and queryGoodsList. Keep the flag consistent with the call's
        // existing behaviour when adding or changing endpoints.
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getNotifyList(), "HomeServiceImpl queryNotifyList", true)
    }

    override suspend fun getTopKeywords(): Resource<QueryTopKeywordsResp> {
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getTopKeywords(), "HomeServiceImpl queryTopKeywords", true)
    }

    override suspend fun getOptList(): Resource<QueryOptListResp> {
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getOptList(), "HomeServiceImpl queryOptList", true)
    }

    override suspend fun getActivityList(): Resource<ActivityListResp> {
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getActivityList(), "HomeServiceImpl queryActivityList", true)
    }

    override suspend fun getChannelConfig(): Resource<QueryChannelConfigResp> {
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getChannelConfig(), "HomeServiceImpl queryChannelConfig", true)
    }

    override suspend fun getLabelInfo(): Resource<QueryLabelInfoResp> {
        return PlaybackStateCompatApi21.toResponseResult(homeApi.getLabelInfo(), "HomeServiceImpl queryLabelInfo", true)
    }

    override suspend fun getCommissionCardInfo(): Resource<CommissionCardInfoResp> {
        // The result of safeApiCall is returned directly, with no check of the body's success flag
        // as in getMessageOverview.
        return PlaybackStateCompatApi21.safeApiCall("HomeServiceImpl queryCommissionCardInfo") { personalService.getCommissionCardInfo() }
    }

    /**
     * Collect-add takes a list, but this sends exactly one goods/opt pair per request.
     */
    override suspend fun addCollect(goodsId: Long, optId: Long): Resource<GoodsCollectAddResp> {
        // For example, addCollect(42, 7) sends a list holding the single entry GoodsCollectVo(42,
        // 7).
        val req = GoodsCollectAddReq(
            arrayListOf(GoodsCollectAddReq.GoodsCollectVo(goodsId, optId))
        )

        // homeApi.addCollect(req) is evaluated as an argument, so it completes before
        // toResponseResult is entered. This method has no safeApiCall around it.
        return PlaybackStateCompatApi21.toResponseResult(homeApi.addCollect(req), "HomeServiceImpl goodsCollectAdd", true)
    }

    override suspend fun getTopGoods(
        columnId: Int,
        pageNum: Int,
        pageSize: Int
    ): Resource<QueryTopGoodsResp> {
        // columnId, pageNum and pageSize go through unchanged, and no range checks happen here.
        val req = QueryTopGoodsReq(columnId, pageNum, pageSize)
        return PlaybackStateCompatApi21.toResponseResult(homeApi.queryTopGoods(req), "HomeServiceImpl queryTopGoodsList", true)
    }

    override suspend fun deleteCollect(spuIds: List<Long>): Resource<GoodsCollectDeleteResp> {
        val req = GoodsCollectDeleteReq(spuIds)
        // The spuIds list is sent as given, including when it is empty or holds duplicates.
        return PlaybackStateCompatApi21.toResponseResult(historyApi.deleteGoodsCollect(req), "HomeServiceImpl goodsCollectDelete", true)
    }

    /**
     * The request runs on Dispatchers.IO. The toResponseResult result is also wrapped by
     * safeApiCall, so both layers of handling apply to this call.
     */
    override suspend fun getSignMallProtocol(type: Int): Resource<SignMallProtocolResp> {
        return withContext(Dispatchers.IO) {
            PlaybackStateCompatApi21.safeApiCall("HomeServiceImpl querySignMallProtocol") {
                // The type is appended to the log tag, so type 3 gives "HomeServiceImpl
                // querySignMallProtocol type=3". The outer safeApiCall tag stays fixed.
                PlaybackStateCompatApi21.toResponseResult(
                    historyApi.signMallProtocol(SignMallProtocolReq(type)),
                    "HomeServiceImpl querySignMallProtocol type=$type",
                    true
                )
            }
        }
    }

    /**
     * Every filter parameter except pageNum and pageSize is nullable and is forwarded as is to the
     * request.
     */
    override suspend fun queryGoodsList(
        pageNum: Int,
        pageSize: Int,
        optId: Int?,
        listId: String?,
        keyword: String?,
        sortType: Int?,
        hasCoupon: Boolean?,
        inBigSale: List<Int>?,
        rangeItems: List<QueryGoodsListReq.RangeItem>?
    ): Resource<QueryGoodsListResp> {
        // The argument order differs from this method's parameters, with optId first. Match
        // the QueryGoodsListReq constructor order when editing this call.
        val req = QueryGoodsListReq(
            optId,
            pageNum,
            pageSize,
            listId,
            keyword,
            sortType,
            hasCoupon,
            inBigSale,
            rangeItems
        )
        return PlaybackStateCompatApi21.toResponseResult(homeApi.queryGoodsList(req), "HomeServiceImpl queryGoodsList", true)
    }

    /**
     * channelCodes is required, while pageNum and pageSize may be null. All three go into
     * QueryChannelGoodsListReq unchanged.
     */
    override suspend fun queryChannelGoodsList(
        channelCodes: List<String>,
        pageNum: Int?,
        pageSize: Int?
    ): Resource<QueryChannelGoodsListResp> {
        val req = QueryChannelGoodsListReq(channelCodes, pageNum, pageSize)
        return PlaybackStateCompatApi21.toResponseResult(homeApi.queryChannelGoodsList(req), "HomeServiceImpl queryChannelGoodsList", true)
    }

    /**
     * Not an override, so it is reachable only through HomeServiceImpl itself, not through
     * HomeDataApi. The keyword is embedded in the inner log tag.
     */
    suspend fun querySearchSuggestions(
        keyword: String,
        queryTime: Long
    ): Resource<SearchSuggestionResp> {
        // withContext returns the Resource produced inside the block, so callers resume in their
        // own context once the IO work finishes.
        return withContext(Dispatchers.IO) {
            PlaybackStateCompatApi21.safeApiCall("HomeServiceImpl querySearchSuggestions") {
                PlaybackStateCompatApi21.toResponseResult(
                    homeApi.suggestKeyword(SearchSuggestionReq(keyword, queryTime)),
                    "HomeServiceImpl querySearchSuggestions keyword=$keyword",
                    true
                )
            }
        }
    }

    /**
     * Same IO and safeApiCall layering as querySearchSuggestions, but the endpoint takes an
     * EmptyReq body since this method has no parameters.
     */
    suspend fun querySuperPackageInfo(): Resource<QuerySuperPackageInfoResp> {
        return withContext(Dispatchers.IO) {
            PlaybackStateCompatApi21.safeApiCall("HomeServiceImpl querySuperPackageInfo") {
                PlaybackStateCompatApi21.toResponseResult(
                    homeApi.getSuperPackageInfo(EmptyReq()),
                    "HomeServiceImpl querySuperPackageInfo",
                    true
                )
            }
        }
    }
}

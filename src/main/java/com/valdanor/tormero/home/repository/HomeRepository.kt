/*
 * Wraps the home screen's HomeDataApi calls, running each on Dispatchers.IO and mostly handing the
 * caller a Resource. Most queries go through PlaybackStateCompatApi21.safeApiCall. A SUCCESS whose
 * body lacks success == true or a result is then turned into an ERROR Resource carrying the server
 * message or a localized fallback. queryGoodsList returns nothing useful: it pushes its page to
 * goodsListCallback and keeps a per-optId list id in listIdMap, which is sent back on the next
 * page request. The observers hear onSuccess before and onFailure after the goods-list and
 * hot-list requests, whatever the outcome.
 */
package com.valdanor.tormero.home.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.network.HomeServiceImpl
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.tracker.ImStrings
import app.home.common.listener.ResultCallback
import app.home.common.listener.ResultListener
import app.home.network.api.HomeDataApi
import app.resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeRepository {

    /**
     * Created once per repository; every request in this class goes through this instance.
     */
    private val homeService: HomeDataApi = HomeServiceImpl()
    suspend fun queryOptList(): Resource<QueryOptListResp> = withContext(Dispatchers.IO) {
        var response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryOptList", { homeService.getOptList() })

        if (response.status == Status.SUCCESS) {
            val data = response.data
            // A body counts only if success is exactly true and result is non-null. For example,
            // success = true with result = null still yields ERROR, code -1, with errorMsg or,
            // when that is null, the network_error_retry_later string.
            if (data?.success == true && data.result != null) {
                response
            } else {
                val error = data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                Resource(Status.ERROR, null, -1, error)
            }
        } else {
            // A non-SUCCESS Resource from safeApiCall is returned as is, keeping its own code and
            // message.
            response
        }
    }

    suspend fun  queryChannelConfig(): Resource<QueryChannelConfigResp> = withContext(Dispatchers.IO){
        var response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryChannelConfig", {homeService.getChannelConfig()})

        if (response.status == Status.SUCCESS){
            val data = response.data
            // Same acceptance rule as queryOptList: success must be true and result non-null, else
            // ERROR with code -1.
            if (data?.success == true && data.result != null){
                response
            }else{
                val error = data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                Resource(Status.ERROR, null, -1, error)
            }
        }else{
            response
        }
    }
    suspend fun queryChannelGoodsList(channelKeyList: List<String>, pageNumber: Int?, pageSize: Int?): Resource<QueryChannelGoodsListResp> = withContext(Dispatchers.IO){
        var response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryChannelGoodsList", {homeService.queryChannelGoodsList(channelKeyList,pageNumber,pageSize)})

        if (response.status == Status.SUCCESS) {
            val data = response.data
            // Same acceptance rule as queryOptList; a missing result becomes ERROR even when the
            // call itself succeeded.
            if (data?.success == true && data.result != null) {
                response
            } else {
                val error =
                    data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                Resource(Status.ERROR, null, -1, error)
            }
        } else {
            response
        }
    }
    /**
     * The page is delivered through goodsListCallback rather than returned. The request also
     * carries the list id stored for optId, so consecutive pages of one optId are chained.
     */
    suspend fun queryGoodsList(refreshFlag: Boolean, optId: Int,pageNumber:Int, pageSize: Int, keyword: String? = null, sortType: SortType?, hasCoupon: Boolean?, inBigSale: List<Int>?, rangeItems: List<QueryGoodsListReq.RangeItem>?) = withContext(Dispatchers.IO) {
        if (refreshFlag){
            // Clearing the stored id makes the next request go without one, so the listing starts
            // over for this optId.
            listIdMap[optId] = null
        }
        observers.forEach { it.onSuccess() }
        // listIdMap[optId] is null on the first call for an optId and after a refresh.
        val response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryGoodsList", { homeService.queryGoodsList(pageNumber,pageSize,optId,listIdMap[optId],keyword,sortType?.value,hasCoupon,inBigSale,rangeItems) })
        observers.forEach { it.onFailure() }
        if (response.status != Status.SUCCESS) {
            // On failure the callback gets null, and the stored list id is left unchanged, so a
            // retry reuses it.
            goodsListCallback?.onResult(null)
        } else {
            goodsListCallback?.onResult(response.data?.result)
            // Stored after the callback fires. The body's success flag is not checked here. A
            // response without extraInfoVO stores null, so the next request goes without a list
            // id.
            listIdMap[optId] = response.data?.result?.extraInfoVO?.listId
        }

    }
    suspend fun queryLabelInfo() = withContext(Dispatchers.IO) {
        var response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryLabelInfo", { homeService.getLabelInfo() })

        if (response.status == Status.SUCCESS) {
            val data = response.data
            // Same acceptance rule as queryOptList: success true and a non-null result, else ERROR
            // with code -1.
            if (data?.success == true && data.result != null) {
                response
            } else {
                val error = data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                Resource(Status.ERROR, null, -1, error)
            }
        } else {
            response
        }
    }

    suspend fun  queryNotifyList() = withContext(Dispatchers.IO){
        var response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryNotifyList", {homeService.getNotifyList()})

        if (response.status == Status.SUCCESS ){
            val data = response.data
            // Same acceptance rule as queryOptList; the return type is inferred from these
            // branches.
            if (data?.success == true && data.result != null){
                response
            }else{
                val error = data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
                Resource(Status.ERROR, null, -1, error)
            }
        }else{
            response
        }
    }

    // 查询佣金卡片信息
    suspend fun  queryCommissionCardInfo() = withContext(Dispatchers.IO){
        // Called directly, without safeApiCall, so any exception thrown by getCommissionCardInfo
        // reaches the caller.
        val response = homeService.getCommissionCardInfo()
        response
    }

    // 查询消息总览
    suspend fun  queryMessageOverview() = withContext(Dispatchers.IO){
        // Also called without safeApiCall; exceptions from getMessageOverview propagate to the
        // caller.
        val response = homeService.getMessageOverview()
        response
    }

    /**
     * One page of a hot list, its column given by sortType; the observers hear before and after
     * the request, whatever its outcome.
     */
    suspend fun queryHotList(sortType: Int, pageNum: Int, pageSize: Int) = withContext(Dispatchers.IO) {
        observers.forEach { it.onSuccess() }
        val response = PlaybackStateCompatApi21.safeApiCall("HomeRepository queryHotList") {
            homeService.getTopGoods(sortType, pageNum, pageSize)
        }
        observers.forEach { it.onFailure() }
        // Returned without checking the body's success flag, unlike the query methods above.
        response
    }

    // 添加收藏商品
    suspend fun goodsCollectAdd(goodsId:Long,optId:Long) = withContext(Dispatchers.IO) {

        // The Resource carries goodsId, not the response body, so the caller can tell which item
        // the result belongs to.
        val response =
            PlaybackStateCompatApi21.safeApiCall(
                "HomeRepository goodsCollectAdd",
                { homeService.addCollect(goodsId,optId) }
            )

        if (response.status == Status.SUCCESS) {
            val data = response.data

            if (data?.success == true) {
                Resource(Status.SUCCESS, goodsId, 0, null)
            } else {
                Resource(Status.ERROR, goodsId, -1, data?.errorMsg ?: "")
            }
        } else {
            // The transport error's message is dropped here; the caller gets an empty string with
            // code -1.
            Resource(Status.ERROR, goodsId, -1, "")
        }
    }

    // 删除收藏商品
    suspend fun goodsCollectDelete(goodsId:Long) = withContext(Dispatchers.IO) {

        // deleteCollect takes a list, so the single id is wrapped in a one-element list.
        val response =
            PlaybackStateCompatApi21.safeApiCall(
                "HomeRepository goodsCollectDelete",
                { homeService.deleteCollect(listOf(goodsId)) }
            )

        if (response.status == Status.SUCCESS) {
            val data = response.data

            if (data?.success == true) {
                Resource(Status.SUCCESS, goodsId, 0, null)
            } else {
                Resource(Status.ERROR, goodsId, -1, data?.errorMsg ?: "")
            }
        } else {
            // As in goodsCollectAdd, a transport failure yields ERROR with an empty message.
            Resource(Status.ERROR, goodsId, -1, "")
        }

    }



    // 首页商品列表接口单一事件回调处理
    val observers = mutableListOf<ResultListener>()
    /**
     * Keyed by optId; the value is the listId from the last successful page, and null means start
     * from the beginning.
     */
    val listIdMap = mutableMapOf<Int, String?>()
    /**
     * The only receiver of queryGoodsList results; while it is null, pages are dropped but
     * listIdMap is still updated.
     */
    var goodsListCallback : ResultCallback<QueryGoodsListResp.Result?>? = null
}

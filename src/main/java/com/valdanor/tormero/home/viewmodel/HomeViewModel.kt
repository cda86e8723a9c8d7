package com.valdanor.tormero.home.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Event
import app.resource.Resource
import app.home.common.listener.ResultCallback
import app.home.common.listener.ResultListener
import app.home.model.FeedProgress
import com.valdanor.tormero.home.repository.HomeRepository
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import kotlinx.coroutines.launch

/**
 * Holds the home feed's observable state; it reports progress through the listener that init
 * registers.
 */
class HomeViewModel : ViewModel() {

    /**
     * Each model has its own repository, so its callbacks hear only this model's requests.
     */
    val repository = HomeRepository()

    val hasMoreLiveData = MutableLiveData<Boolean>()

    val feedProgress = MutableLiveData<FeedProgress>()

    val goodsListLiveData = MutableLiveData<Event<List<GoodsInfo>>>()

    val collectResult = MediatorLiveData<Event<Resource<Long>>>()

    val uncollectResult = MediatorLiveData<Event<Resource<Long>>>()

    val optList = MutableLiveData<Resource<QueryOptListResp>>()

    val channelConfig = MutableLiveData<Resource<QueryChannelConfigResp>>()

    val channelGoodsList = MutableLiveData<Event<Resource<QueryChannelGoodsListResp>>>()

    val callbacks: ResultListener = HomeCallbacks()

    /** The goods of the pages so far, started afresh by a refresh or a first page. */
    private val goodsSoFar = mutableListOf<GoodsInfo>()

    /**
     * Volatile because queryGoodsList sets it, while the result callback, which may run on another
     * thread, reads it.
     */
    @Volatile
    private var freshList = true

    init {
        // Registering here means every goods list request reaches feedProgress from the moment
        // this model is built.
        repository.observers.add(callbacks)
        repository.goodsListCallback = object : ResultCallback<QueryGoodsListResp.Result?> {
            override fun onResult(data: QueryGoodsListResp.Result?) {
                // A failed request posts nothing: the list stays and hasMore keeps its value.
                data ?: return
                hasMoreLiveData.postValue(data.hasMore)
                // A refresh or page 1 empties the list once, at its first result, and later pages
                // append. For example, pages 1 and 2 of 20 goods give 40, and a refresh then
                // leaves 20.
                if (freshList) goodsSoFar.clear()
                freshList = false
                goodsSoFar.addAll(data.goodsList ?: emptyList())
                // A copy is posted, so observers never see the list grow after they receive it.
                goodsListLiveData.postValue(Event(goodsSoFar.toList()))
            }
        }
    }

    fun queryOptList() = viewModelScope.launch {
        // viewModelScope runs on the main thread, so value can be set directly here.
        optList.value = repository.queryOptList()
    }

    fun queryChannelConfig() = viewModelScope.launch {
        channelConfig.value = repository.queryChannelConfig()
    }

    fun queryChannelGoods(channelKeyList: List<String>, pageNumber: Int?, pageSize: Int?) = viewModelScope.launch {
        channelGoodsList.value = Event(repository.queryChannelGoodsList(channelKeyList, pageNumber, pageSize))
    }

    fun queryGoodsList(
        optId: Int,
        pageNumber: Int,
        pageSize: Int,
        keyword: String?,
        sortType: SortType?,
        hasCoupon: Boolean?,
        inBigSale: List<Int>?,
        rangeItems: List<QueryGoodsListReq.RangeItem>?,
        refresh: Boolean,
    ) = viewModelScope.launch {
        // Set before the request, so its result replaces the list instead of being appended.
        if (refresh || pageNumber == 1) freshList = true
        repository.queryGoodsList(refresh, optId, pageNumber, pageSize, keyword, sortType, hasCoupon, inBigSale, rangeItems)
    }

    fun goodsCollect(goodsId: Long, optId: Long) = viewModelScope.launch {
        collectResult.value = Event(repository.goodsCollectAdd(goodsId, optId))
    }

    fun goodsCollectDelete(goodsId: Long) = viewModelScope.launch {
        uncollectResult.value = Event(repository.goodsCollectDelete(goodsId))
    }

    private inner class HomeCallbacks : ResultListener {

        override fun onSuccess() {
            // postValue is used because the listener may be called off the main thread.
            feedProgress.postValue(FeedProgress(true))
        }

        /**
         * Failures post false, so observers can end their loading state.
         */
        override fun onFailure() {
            feedProgress.postValue(FeedProgress(false))
        }
    }

}

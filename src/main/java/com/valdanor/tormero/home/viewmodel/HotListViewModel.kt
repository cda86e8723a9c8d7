/*
 * Loads paged hot-goods lists and goods-collect results and exposes them as LiveData. queryHotList
 * fetches through listenerRegistry, appends each page to the accumulated goodsList and posts
 * hasMore, while stateCallback in that repository's observers feeds loadingState. goodsCollectAdd
 * uses the separate homeRepository and sets collectResult.
 */
package com.valdanor.tormero.home.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valdanor.tormero.home.repository.HomeRepository
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import app.home.common.listener.ResultListener
import app.resource.Resource
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.vo.Status
import kotlinx.coroutines.launch

class HotListViewModel : ViewModel() {

    /**
     * Only this instance carries stateCallback, so only queryHotList drives loadingState.
     */
    private val listenerRegistry = HomeRepository()

    private val homeRepository = HomeRepository()

    /**
     * Taken from the response on success; set to true after any non-success result.
     */
    val hasMore: MutableLiveData<Boolean> = MutableLiveData()

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()

    val goodsList: MutableLiveData<Resource<MutableList<GoodsInfo>>> =
        MutableLiveData()

    val collectResult: MediatorLiveData<Resource<Long>> =
        MediatorLiveData()

    /**
     * Loading start and finish (the repository's calls before and after its request) are posted
     * so the view can show and hide its progress indicator.
     */
    private val stateCallback: ResultListener = object : ResultListener {
        override fun onSuccess() {
            loadingState.postValue(true)
        }

        override fun onFailure() {
            loadingState.postValue(false)
        }
    }

    init {
        listenerRegistry.observers.add(stateCallback)
    }

    /**
     * 获取主页商品列表 (分页)
     *
     * @param sortType 排序类型
     * @param pageNum 页码
     * @param pageSize 分页大小
     */
    fun queryHotList(
        sortType: Int,
        pageNum: Int,
        pageSize: Int
    ) {
        viewModelScope.launch {
            // Clears the held list in place, so page 1 replaces earlier pages instead of adding to
            // them.
            if (pageNum == 1) {
                // 如果是第一页的话 就先清空数据
                goodsList.value?.data?.clear()
            }
            val result = listenerRegistry.queryHotList(sortType, pageNum, pageSize)
            when (result.status) {
                Status.SUCCESS -> {
                    val hotListResp = result.data!! as QueryTopGoodsResp
                    hasMore.postValue(hotListResp.result?.hasMore)
                    // With no result, hasMore is already posted but goodsList stays unchanged.
                    val hotListResult: QueryTopGoodsResp.Result = hotListResp.result ?: return@launch
                    //商品列表
                    val list = ArrayList(goodsList.value?.data ?: listOf())
                    // Every item gets the page's searchId and listId, or null when extraInfoVO is
                    // absent.
                    hotListResult.goodsList.orEmpty().forEach {

                        /* 前端拼接扩展字典 */
                        it.searchId = hotListResult.extraInfoVO?.searchId
                        it.listId = hotListResult.extraInfoVO?.listId
                    }
                    list.addAll(hotListResult.goodsList.orEmpty())
                    goodsList.postValue(Resource(Status.SUCCESS, list, 0, null))
                }

                else -> {
                    // A non-success result reposts the existing items with SUCCESS status, so
                    // observers see no error state.
                    val list = ArrayList(goodsList.value?.data ?: listOf())
                    goodsList.postValue(Resource(Status.SUCCESS, list, 0, null))
                    hasMore.postValue(true)
                }
            }
        }
    }

    /**
     * 商品收藏
     *
     * @param goodsId 商品 ID
     * @param optId 操作类型
     */
    fun goodsCollectAdd(goodsId: Long, optId: Long) = viewModelScope.launch {
        //操作状态
        val opsResult =
            homeRepository.goodsCollectAdd(goodsId, optId)

        // Set directly instead of posted because viewModelScope runs on the main thread.
        collectResult.value = opsResult
    }
}

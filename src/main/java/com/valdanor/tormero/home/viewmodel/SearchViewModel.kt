package com.valdanor.tormero.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Event
import app.common.KvStore
import app.home.common.listener.ResultCallback
import app.home.common.listener.ResultListener
import app.home.model.FeedProgress
import app.home.data.GoodsListData
import app.resource.Resource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valdanor.tormero.home.repository.HomeRepository
import com.valdanor.tormero.home.repository.SearchRepositoryQueryActivityList
import com.valdanor.tormero.home.repository.SearchRepositoryQueryGoodsList
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.ActivityListResp
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.vo.Status
import kotlinx.coroutines.launch
import java.util.LinkedList

/**
 * The search page's state, shared by the keyword and result pages of one search activity.
 */
class SearchViewModel : ViewModel() {

    /**
     * This holds the goods query's listeners and result callback, and the activity query uses it
     * too.
     */
    private val goodsListData = GoodsListData()

    /**
     * A separate repository used only for collecting and uncollecting.
     */
    private val homeRepository = HomeRepository()

    /** The keyword of the current search. */
    var keyword: String? = null

    /** The last page's result; null when the request failed. */
    val searchResult = MutableLiveData<QueryGoodsListResp.Result?>()

    /** Whether more pages may follow. */
    val loadingState = MutableLiveData<Boolean>()

    /** Every goods of the current search so far, page 1 first. */
    val goodsList = MutableLiveData<List<GoodsInfo>>()

    val collectEvent = MutableLiveData<Event<Resource<Long>>>()

    val cancelCollectEvent = MutableLiveData<Event<Resource<Long>>>()

    val recommendList = MutableLiveData<ActivityListResp>()

    val historyKeywordsLiveData = MutableLiveData<LinkedList<String>?>()

    /** Whether a page of goods is being fetched. */
    val listLiveData = MutableLiveData<FeedProgress>()

    /**
     * The page number of the latest request; the result callback uses it to choose between
     * replacing and appending.
     */
    private var pageNumber = 1

    init {
        // The goods query tells its listeners before and after each request.
        goodsListData.goodsItems.add(object : ResultListener {
            override fun onSuccess() {
                listLiveData.postValue(FeedProgress(true))
            }

            override fun onFailure() {
                listLiveData.postValue(FeedProgress(false))
            }
        })
        goodsListData.goodsListResult = object : ResultCallback<QueryGoodsListResp.Result> {
            override fun onResult(data: QueryGoodsListResp.Result?) {
                // Posted before the null check, so observers learn of a failed page too.
                searchResult.postValue(data)
                if (data == null) {
                    // A failed page may be asked for again.
                    loadingState.postValue(true)
                    return
                }
                loadingState.postValue(data.hasMore)
                // Page 1 starts an empty list; any other page copies the current goods and appends
                // to them. For example, 20 goods followed by a page of 20 gives 40. The page
                // number used is the latest request's, even for an earlier request's late answer.
                val list = if (pageNumber == 1) ArrayList<GoodsInfo>() else ArrayList(goodsList.value ?: emptyList())
                list.addAll(data.goodsList ?: emptyList())
                goodsList.postValue(list)
            }
        }
    }

    /**
     * The stored search history, newest first; empty when none is stored or it can't be read.
     */
    fun getHistoryKeywords(): LinkedList<String> {
        // The history is stored as a JSON array of strings under this key; the code that writes it
        // must use the same key.
        val json = KvStore.sDefault.getString("KV_HISTORY_KEYWORD", "")
        if (json.isNullOrEmpty()) return LinkedList()
        return try {
            // A JSON "null" parses to null, so it also falls back to an empty list.
            Gson().fromJson<LinkedList<String>>(json, object : TypeToken<LinkedList<String>>() {}.type) ?: LinkedList()
        } catch (e: Exception) {
            LinkedList()
        }
    }

    fun queryActivityList() = viewModelScope.launch {
        val resource = SearchRepositoryQueryActivityList(goodsListData)()
        // A failed request, or one with no data, leaves recommendList as it was.
        if (resource?.status == Status.SUCCESS) {
            resource.data?.let { recommendList.value = it }
        }
    }

    fun queryGoodsList(
        pageNumber: Int,
        pageSize: Int,
        keyword: String?,
        sortType: SortType?,
        hasCoupon: Boolean?,
        goodsType: List<Int>?,
        rangeItems: List<QueryGoodsListReq.RangeItem>?,
    ) = viewModelScope.launch {
        if (pageNumber == 1) {
            // A new search starts a new list.
            goodsListData.searchKeyword = null
        }
        // Set before the request, so the result callback sees this page's number.
        this@SearchViewModel.pageNumber = pageNumber
        SearchRepositoryQueryGoodsList(goodsListData, pageNumber, pageSize, null, keyword, sortType, hasCoupon, goodsType, rangeItems)()
    }

    fun goodsCollectAdd(goodsId: Long, optId: Long) = viewModelScope.launch {
        collectEvent.value = Event(homeRepository.goodsCollectAdd(goodsId, optId))
    }

    fun goodsCollectDelete(goodsId: Long) = viewModelScope.launch {
        cancelCollectEvent.value = Event(homeRepository.goodsCollectDelete(goodsId))
    }
}

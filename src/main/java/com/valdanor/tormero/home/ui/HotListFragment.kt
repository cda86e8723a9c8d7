package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.viewmodel.HotListViewModel
import com.valdanor.tormero.network.protocol.home.QueryTopGoodsResp
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.PddRefreshFooter
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.merchant.util.ResourceUtils
import com.valdanor.pinduoduo.logger.Log
import lib.core.app.common.event.H5Event
import lib.core.app.common.util.ResourceObserver
import lib.core.app.common.util.router.buildRoute
import lib.core.app.common.util.router.buy
import lib.core.app.home.adapter.HotListAdapter
import lib.core.app.home.callback.HotListHasMoreObserver
import lib.core.app.home.callback.HotListLoadingObserver
import lib.core.app.home.callback.HotListRefreshListener
import lib.core.app.home.callback.HotListScrollListener
import lib.core.app.network.config.host.UrlManager
import lib.core.app.network.model.Status
import lib.core.app.uikit.listener.HotListCallback
import lib.core.app.uikit.toast.ToastUtils
import messaging.bus.core.EventDispatcher
import org.json.JSONObject

/**
 * List screen for hot goods; pages are loaded through the view model and rendered by the adapter,
 * and this class receives item clicks as the adapter's listener.
 */
internal class HotListFragment : BaseFragment(), HotListCallback {

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var hotListAdapter: HotListAdapter

    /**
     * The factory ignores modelClass and always builds a HotListViewModel, so it must only back
     * this delegate.
     */
    private val viewModel: HotListViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HotListViewModel() as T
            }
        }
    }

    var loaded: Boolean = false
    var pageNumber = 1

    /**
     * 登录成功状态变化
     */
    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
        // Skips reloading while the fragment is inactive, so a login change does not query for a
        // hidden list.
        if (isInactive()) {
            return
        }

        // A token change restarts paging from the first page, at 10 items per page.
        pageNumber = 1
        viewModel.queryHotList(getSortType(), pageNumber,
            10)
    }

    private fun getSortType(): Int {
        // Falls back to sort type 1 when there are no arguments; a Bundle without the key yields
        // getInt's default of 0, not 1.
        return arguments?.getInt("EXTRA_KEY_HOT_LIST_SORT_TYPE") ?: 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first query runs in onCreate rather than onViewCreated, so recreating the view does
        // not fetch again; the LiveData observers set up later receive the latest value.
        viewModel.queryHotList(getSortType(), pageNumber,
            10)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment_hot_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 下拉刷新、上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            setOnRefreshListener(HotListRefreshListener(this@HotListFragment))
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            // The header and footer need a non-null context, which is present while the view
            // exists.
            setRefreshHeader(PddRefreshHeader(this@HotListFragment.context!!))
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            setRefreshFooter(PddRefreshFooter(this@HotListFragment.context!!))
        }

        hotListAdapter = HotListAdapter(context!!)
        hotListAdapter.listener = this@HotListFragment

        linearLayoutManager = LinearLayoutManager(context!!)
        val scrollListener = HotListScrollListener(this@HotListFragment, linearLayoutManager)

        val sizeProvider = ViewPreloadSizeProvider<QueryTopGoodsResp.Result.GoodsInfo>()
        // Glide preloads images for up to 6 items ahead of the visible position while scrolling.
        val preloader = RecyclerViewPreloader<QueryTopGoodsResp.Result.GoodsInfo>(
            this@HotListFragment,
            hotListAdapter,
            sizeProvider,
            6
        )

        val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ResourceUtils.getDrawable(R.drawable.home_search_goods_item_divider))
        }
        requireView().findViewById<RecyclerView>(R.id.rvGoods).apply {
            layoutManager = linearLayoutManager
            adapter = hotListAdapter
            // Fixed size assumes item changes never resize the RecyclerView itself.
            setHasFixedSize(true)
            addOnScrollListener(scrollListener)
            addOnScrollListener(preloader)
            addItemDecoration(dividerDecoration)
        }

        // Observers are bound to viewLifecycleOwner so they are removed when the view is destroyed
        // and are not stacked on recreation.
        viewModel.hasMore.observe(viewLifecycleOwner, HotListHasMoreObserver(this@HotListFragment))
        viewModel.goodsList.observe(viewLifecycleOwner, HotListLoadingObserver(this@HotListFragment))
        viewModel.collectResult.observe(viewLifecycleOwner, ResourceObserver { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // On success the data is the goods id; every matching item has its collected
                    // flag flipped, so a repeated success for the same id flips it back.
                    resource.data!!.let {
                        triggerGoodsCollectedEvent(it)
                        hotListAdapter.items.forEach { goodsInfo ->
                            if (goodsInfo.goodsId == it) {
                                goodsInfo.collected = !goodsInfo.collected
                                hotListAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                else -> {
                    // A null message falls back to the generic network error text.
                    ToastUtils.show(resource.message ?: getString(R.string.network_error_retry_later))
                }
            }
        })
    }

    override fun onItemChildClick(viewId: Int, position: Int) {
        val item = hotListAdapter.getItem(position)
        when (viewId) {
            R.id.llEarn -> {
                (activity as? BaseActivity)?.launchLoginDialogFragment(5000L)
                buy("HotListFragment", activity, item?.goodsId.toString(), item?.searchId ?: "")
            }

            R.id.clGoodsView -> buildRoute("${UrlManager.getBaseUrl()}mobile/app-goods-detail.html?s=${item?.goodsSign
                ?: ""}").go(context)

            R.id.llSelection -> {
                // Collecting is only requested for items not yet collected, so a tap on a
                // collected item does nothing.
                if (item != null && !item.collected) {
                    viewModel.goodsCollectAdd(item.goodsId, item.collectedOptId)
                }
            }
        }
    }

    /**
     * 通知 H5 页面商品收藏结果
     */
    private fun triggerGoodsCollectedEvent(goodsId: Long) {
        // JSON or dispatch failures are logged and swallowed so the collect result still updates
        // the list.
        try {
            val jsonData = JSONObject()
            jsonData.put("goodsId", goodsId)
            EventDispatcher.getDefault().post(H5Event("onGoodsCollected", jsonData.toString()))
        } catch (e: Exception) {
            Log.e("HotListFragment", "triggerEventToH5", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

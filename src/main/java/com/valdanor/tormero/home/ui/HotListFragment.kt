/*
 * Shows a pull-to-refresh, paged list of hot goods whose sort type comes from the fragment
 * arguments. It asks HotListViewModel for page 1 at creation, on login-state changes and on pull.
 * It asks for following pages when the list scrolls to its end. Each goodsList emission replaces
 * the adapter's rows. The pageNumber field is shared by the refresh, scroll and login paths.
 * Clicking an uncollected item asks the view model to collect it. A successful result flips that
 * item's collected flag and posts an event to H5 pages.
 */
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
import com.valdanor.pinduoduo.logger.Log
import android.support.v4.media.session.PlaybackStateCompatApi21
import androidx.core.content.ContextCompat
import app.core.main.home.view.PagingScrollListener
import app.event.JsApiPostEvent
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.network.config.UrlConfigDelegate
import app.obtedor.util.PapmUtils
import app.route.target.RealRouter
import app.shared.core.common.util.ObserverWrapper
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.home.adapter.FeedAdapter
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.vo.Status
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

internal class HotListFragment : BaseFragment(), GoodsActionCallback, GoodsClickCallback {

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var hotListAdapter: FeedAdapter

    /**
     * The factory builds HotListViewModel with no arguments, and viewModels scopes it to this
     * fragment, so it survives view recreation.
     */
    private val viewModel: HotListViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return HotListViewModel() as T
            }
        }
    }

    var loaded: Boolean = false
    /**
     * Current page: set to 1 by refresh and login changes, and raised by one before each load-more
     * request.
     */
    var pageNumber = 1

    /**
     * 登录成功状态变化
     */
    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
        // Skips the reload when the host activity is already gone.
        if (isActivityGone()) {
            return
        }

        pageNumber = 1
        viewModel.queryHotList(getSortType(), pageNumber,
            10)
    }

    private fun getSortType(): Int {
        // Falls back to 1 only when there are no arguments; if arguments exist but lack the key,
        // Bundle.getInt yields 0.
        return arguments?.getInt("EXTRA_KEY_HOT_LIST_SORT_TYPE") ?: 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists; the observers added in onViewCreated still receive this
        // result, because LiveData hands the latest value to new observers.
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
            // A pull reloads the list from its first page.
            setOnRefreshListener {
                pageNumber = 1
                viewModel.queryHotList(getSortType(), pageNumber, 10)
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            setRefreshHeader(PddRefreshHeader(this@HotListFragment.context!!))
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            setRefreshFooter(PddRefreshFooter(this@HotListFragment.context!!))
        }

        hotListAdapter = FeedAdapter(requireContext(), requireView().findViewById(R.id.rvGoods), this, null, this)

        linearLayoutManager = LinearLayoutManager(context!!)
        // The list's last row asks for the next page.
        val scrollListener = PagingScrollListener({ viewModel.queryHotList(getSortType(), ++pageNumber, 10) }, linearLayoutManager)

        val sizeProvider = ViewPreloadSizeProvider<GoodsInfo>()
        // Preloads images for up to 6 items ahead of the visible rows, sized from the adapter's
        // views.
        val preloader = RecyclerViewPreloader<GoodsInfo>(
            this@HotListFragment,
            hotListAdapter,
            sizeProvider,
            6
        )

        val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.home_search_goods_item_divider)!!)
        }
        requireView().findViewById<RecyclerView>(R.id.rvGoods).apply {
            layoutManager = linearLayoutManager
            adapter = hotListAdapter
            setHasFixedSize(true)
            addOnScrollListener(scrollListener)
            addOnScrollListener(preloader)
            addItemDecoration(dividerDecoration)
        }

        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.srlList)
        // A null or false hasMore marks the footer as having no more data, so only a true value
        // keeps load-more enabled.
        viewModel.hasMore.observe(viewLifecycleOwner, ObserverWrapper { hasMore -> refreshLayout.setNoMoreData(hasMore != true) })
        viewModel.goodsList.observe(viewLifecycleOwner, ObserverWrapper { resource ->
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            hotListAdapter.goodsData.clear()
            // Replaces the whole list with each emission rather than appending; null data empties
            // it.
            hotListAdapter.goodsData.addAll(resource.data.orEmpty())
            hotListAdapter.notifyDataSetChanged()
        })
        viewModel.collectResult.observe(viewLifecycleOwner, ObserverWrapper { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // On success, data carries the collected goods id.
                    resource.data!!.let {
                        triggerGoodsCollectedEvent(it)
                        hotListAdapter.goodsData.forEach { goodsInfo ->
                            if (goodsInfo.goodsId == it) {
                                // Toggles the flag on every row with that id and redraws the list
                                // once per match.
                                goodsInfo.collected = !goodsInfo.collected
                                hotListAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                else -> {
                    // The error message falls back to a generic retry text when the resource has
                    // none.
                    ToastUtil.showToast(resource.message ?: getString(R.string.network_error_retry_later))
                }
            }
        })
    }

    /** A goods row's earn button opens the goods' promotion page, the row itself its detail page. */
    override fun onGoodsAction(goods: GoodsInfo, view: View, position: Int, act_id: String) {
        when (act_id) {
            "EARN_BTN" -> {
                (activity as? BaseActivity)?.showLoading(5000L)
                PapmUtils.onEarnClick("HotListFragment", activity, goods)
            }

            else -> (PlaybackStateCompatApi21.buildRouter(
                "${UrlConfigDelegate.delegate.gatewayIps}mobile/app-goods-detail.html?s=${goods.goodsSign ?: ""}"
            ) as RealRouter).go(context)
        }
    }

    override fun onGoodsClick(goods: GoodsInfo) {
        // Already collected goods send no request, so this path only adds and never removes.
        if (!goods.collected) {
            viewModel.goodsCollectAdd(goods.goodsId, goods.collectedOptId)
        }
    }

    /**
     * 通知 H5 页面商品收藏结果
     */
    private fun triggerGoodsCollectedEvent(goodsId: Long) {
        try {
            // The payload is {"goodsId": id}, posted under the name onGoodsCollected; any failure
            // is logged instead of thrown.
            val jsonData = JSONObject()
            jsonData.put("goodsId", goodsId)
            EventBus.getDefault().post(JsApiPostEvent("onGoodsCollected", jsonData.toString()))
        } catch (e: Exception) {
            Log.e("HotListFragment", "triggerEventToH5", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

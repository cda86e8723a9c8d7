/*
 * Shows a keyword search's goods results in a scrolling list, with a sort bar (comprehensive,
 * commission share, sales, price after coupon) and a popup filter panel, and sends every query
 * through the activity-scoped SearchViewModel. A sort tap goes to selectSortTab, which resets the
 * bar's selection and icons, picks a SortType and calls refreshGoodsList, which asks the view
 * model for the current page of 20 items. Results, loading state, the goods list, recommendations
 * and collect outcomes come back through LiveData observers registered in onViewCreated. A refresh
 * asked for before the view exists is only remembered in pendingQuery and replayed once those
 * observers are in place. Goods taps open a detail URL and send a click event, and collect taps
 * ask the view model to add or remove the item.
 */
package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.viewmodel.SearchViewModel
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.PddRefreshFooter
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

import app.common.EventObserver
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.search.adapter.SearchResultAdapter
import app.home.listener.FeeScaleSortClickListener
import app.home.listener.PopupFilterAction
import app.home.listener.PopupFilterBinder
import app.home.listener.PopupFilterShowListener
import app.home.listener.PriceAfterCouponClickListener
import app.home.listener.RecommendObserver
import app.home.listener.SalesSortClickListener
import app.home.listener.SearchFilterPanel
import app.home.listener.SearchLoadingObserver
import app.home.listener.SearchResultListObserver
import app.home.listener.SearchResultsObserver
import app.home.listener.SummarySortClickListener
import app.network.config.UrlConfigDelegate
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq
import app.obtedor.util.PapmUtils
import impr.ItemViewImprUtil
import impr.ItemVisibilityListener
import impr.PageEventBuilder
import ui.listener.IndexChangeListener
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import app.ui.toast.task.ToastUtil
import app.ui.popup.DimPopupWindow

/**
 * <p>
 * 搜索结果
 * </p>
 *
 */
class SearchResultFragment : BaseFragment("83145"),
    IndexChangeListener, ItemVisibilityListener {
    // 视图创建前发起的查询，待视图创建后执行
    private var pendingQuery: Boolean = false

    /**
     * Created in onViewCreated, so onVisibilityChanged, onItemClick and the collect observers must
     * not run before it, or the lateinit access throws.
     */
    lateinit var searchFeedAdapter: SearchResultAdapter
    /**
     * Scoped to the host activity, so every fragment of that activity shares this instance and its
     * keyword; the factory runs only when the activity holds no SearchViewModel yet.
     */
    val viewModel: SearchViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SearchViewModel() as T
            }
        }
    }

    /**
     * Built in onViewCreated; selectSortTab reads its filter state, and refreshGoodsList resets it
     * when resetFilter is true, so both need the view to exist first.
     */
    lateinit var popupFilterWrapper: SearchFilterPanel

    /**
     * Current sort; selectSortTab overwrites it and passes it on, while refreshGoodsList's
     * parameter of the same name shadows it, so there only this.sortType reaches the field.
     */
    var sortType = SortType.COMPREHENSIVE // 默认综合排序
    /**
     * Sent unchanged with every query; selectSortTab puts it back to 1 before each new sort.
     */
    var page = 1 // 默认page = 1
    // 0 normal results, 1 none, 2 few (the search tips of page 1)
    var pageMode = 0
    var filterList = false
    /**
     * Its parity picks the price sort direction: from 0, the first tap on the price tab makes it 1
     * (ascending) and the second makes it 2 (descending). Any other sort tab, or a filter reset,
     * sets it back to 0.
     */
    private var priceClickCount = 0
    /**
     * Replaced by a new map on each visible callback and emptied once the adapter has used it.
     */
    private lateinit var trackMap: MutableMap<String, String> // 统计项
    /**
     * Created on the first goods click in either click path, with the host activity or null if
     * that is not a BaseActivity.
     */
    private lateinit var trackUtil: PageEventBuilder
    var pageCount = 0

    /**
     * Receives adapter callbacks keyed by a source string; any source other than the two handled
     * below is ignored.
     */
    private val clickGoodsListener = object : GoodsActionCallback {
        override fun onGoodsAction(
            goodsInfo: GoodsInfo,
            view: View,
            index: Int,
            source: String
        ) {
            when (source) {
                "GOODS_ITEM" -> {
                    // 点击
                    var url: String? = goodsInfo.h5Url
                    // With no usable h5Url, the link is built from the gateway prefix plus a
                    // detail path, e.g. goodsSign "abc" gives the prefix followed directly by
                    // "mobile/app-goods-detail.html?s=abc", with no separator added.
                    if (url.isNullOrBlank()) {
                        url = UrlConfigDelegate.delegate.getGatewayIps() +
                                String.format(
                                    "mobile/app-goods-detail.html?s=%s",
                                    goodsInfo.goodsSign
                                )
                    }
                    PlaybackStateCompatApi21.buildRouter(url)
                        .go(context)

                    // Qualified with the fragment because inside this object expression a bare
                    // this is the listener, and the lateinit check needs the fragment's property
                    // reference.
                    if (!this@SearchResultFragment::trackUtil.isInitialized) {
                        trackUtil = PageEventBuilder(activity as? BaseActivity)
                    }
                    // Tags the click with the goods' trackInfo, its index in the adapter and its
                    // goodsId.
                    val eventBuilder = trackUtil.buildClickEvent()
                        .setPageElSn(4265087)
                        .put("tack_info", goodsInfo.trackInfo)
                        .put("idx", index.toString())
                        .put("goods_idx", goodsInfo.goodsId.toString())
                    eventBuilder.send()
                }
                "EARN_BTN" -> {
                    // 赚
                    (activity as? BaseActivity)?.showLoading(5 * 1000L)
                    // Inside this object this.javaClass.name is the anonymous listener's class
                    // name, not the fragment's as in onItemClick.
                    PapmUtils.onEarnClick(this.javaClass.name, activity, goodsInfo)
                }
            }
        }
    }

    /**
     * Chooses by the item's current collected flag: collected means delete, otherwise add with its
     * collectedOptId. The outcome arrives through collectEvent or cancelCollectEvent.
     */
    private val collectGoodsListener = object : GoodsClickCallback {
        override fun onGoodsClick(goodsInfo: GoodsInfo) {
            val goodsId = goodsInfo.goodsId
            val collectedOptId = goodsInfo.collectedOptId
            if (goodsInfo.collected) {
                viewModel.goodsCollectDelete(goodsId)
            } else {
                viewModel.goodsCollectAdd(goodsId, collectedOptId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val smartRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.srlList)
        // Pull-to-refresh is turned off, yet a header is still set; the footer shows the state of
        // loading more at the bottom.
        smartRefreshLayout.setEnableRefresh(false)
        // 顶部下拉刷新状态头
        view.findViewById<SmartRefreshLayout>(R.id.srlList)
            .setRefreshHeader(PddRefreshHeader(requireContext()))
        // 底部上拉加载状态头
        view.findViewById<SmartRefreshLayout>(R.id.srlList)
            .setRefreshFooter(PddRefreshFooter(requireContext()))

        // The adapter receives both callbacks, so goods taps and collect taps reach the listeners
        // above.
        searchFeedAdapter = SearchResultAdapter(this, clickGoodsListener, collectGoodsListener)

        // 筛选框滑动监听
        val popupFilterListener = PopupFilterAction(this)
        // 图片预加载
        val preloadSizeProvider = ViewPreloadSizeProvider<GoodsInfo>()
        // Asks Glide to preload images for up to 6 items ahead of the scroll, sized by the size
        // provider.
        val preloader = RecyclerViewPreloader<GoodsInfo>(this,
            searchFeedAdapter, preloadSizeProvider, 6)

        val recyclerView = view.findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = searchFeedAdapter
            // Tells the RecyclerView that adapter changes never change its own size, so it can
            // skip a full layout on them.
            setHasFixedSize(true)
            addOnScrollListener(popupFilterListener)
            addOnScrollListener(preloader)
        }
        val itemViewImpUtil = ItemViewImprUtil()
        // Passes this fragment as the listener, which is how onVisibilityChanged and onItemClick
        // are reached.
        itemViewImpUtil.bindRecyclerView(recyclerView, this)

        // 搜索推荐
        viewModel.queryActivityList()

        // 弹出筛选框
        popupFilterWrapper = SearchFilterPanel(this)
        // The popup spans the full width, takes its height from a dimension resource cut to an
        // int, and dims the result list behind it while shown.
        popupFilterWrapper.run {
            popupWindow = DimPopupWindow.PopupBuilder().run {
                context = fragment.requireContext()
                layoutRes = R.layout.home_search_goods_filter_layout
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = (
                    CommandCommands.application.resources.getDimension(R.dimen.home_search_goods_filter_height)
                        .toInt()
                )
                params.dimBehind = true
                params.dimParent = fragment.requireView().findViewById<RecyclerView>(R.id.rvList)
                build(PopupFilterBinder(popupFilterWrapper))
            }
        }

        // 默认
        view.findViewById<TextView>(R.id.tvSummary).isSelected = true

        // 选项框
        view.findViewById<TextView>(R.id.tvSummary).setOnClickListener(SummarySortClickListener(this))
        // 帮帮推荐
        view.findViewById<TextView>(R.id.tvFeeScale).setOnClickListener(FeeScaleSortClickListener(this))
        // 销量优先
        view.findViewById<TextView>(R.id.tvSales).setOnClickListener(SalesSortClickListener(this))
        // 券后价格
        view.findViewById<TextView>(R.id.tvPriceAfterCoupon).run {
            setOnClickListener(PriceAfterCouponClickListener(this@SearchResultFragment))
        }
        // 筛选
        view.findViewById<FrameLayout>(R.id.flFilter).setOnClickListener(PopupFilterShowListener(this))

        // All observers are bound to viewLifecycleOwner, so they detach in onDestroyView and a
        // recreated view registers a fresh set.
        viewModel.searchResult
            .observe(viewLifecycleOwner, SearchResultsObserver(this))
        viewModel.loadingState
            .observe(viewLifecycleOwner, SearchLoadingObserver(this))
        viewModel.goodsList
            .observe(viewLifecycleOwner, SearchResultListObserver(this))
        // A successful add toggles the item in the adapter by the Long in data, which must not be
        // null; any other status shows the message, or a generic retry text when there is none.
        viewModel.collectEvent.observe(
            viewLifecycleOwner,
            EventObserver<Resource<Long>> { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        searchFeedAdapter.toggleCollected(resource.data!!)
                    }

                    else -> {
                        ToastUtil.showToast(resource.message ?: getString(R.string.network_error_retry_later))
                    }
                }
            }
        )

        // Same handling as adds, so the adapter toggles the item whichever way the server changed
        // it.
        viewModel.cancelCollectEvent.observe(
            viewLifecycleOwner,
            EventObserver<Resource<Long>> { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        searchFeedAdapter.toggleCollected(resource.data!!)
                    }

                    else -> {
                        ToastUtil.showToast(resource.message ?: getString(R.string.network_error_retry_later))
                    }
                }
            }
        )

        viewModel.recommendList
            .observe(viewLifecycleOwner, RecommendObserver(this))

        // Replays a deferred query only when a keyword is set, and always with comprehensive sort
        // and no filters, whatever the earlier call asked for; the flag is cleared either way, so
        // a deferred call with no keyword is dropped.
        if (pendingQuery && !viewModel.keyword.isNullOrEmpty()) {
            refreshGoodsList(SortType.COMPREHENSIVE, null, null)
        }
        pendingQuery = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Returns at once when the view does not exist yet, since the filter panel and tabs are only
     * built in onViewCreated.
     */
    fun refreshGoodsList(
        sortType: SortType,
        hasCoupon: Boolean?,
        rangeItems: List<QueryGoodsListReq.RangeItem>?,
        resetFilter: Boolean = false,
        goodsType: List<Int>? = null
    ) {
        // 视图尚未创建时，记录下来待视图创建后再查询
        if (view == null) {
            pendingQuery = true
            return
        }

        // Clears the filter panel, deselects all four sort tabs (comprehensive included) and
        // restores the unselected price arrow. Only the field becomes COMPREHENSIVE; the query
        // below still uses the sortType argument.
        if (resetFilter) {
            popupFilterWrapper.reset()

            requireView().findViewById<TextView>(R.id.tvSummary).isSelected = false
            requireView().findViewById<TextView>(R.id.tvFeeScale).isSelected = false
            requireView().findViewById<TextView>(R.id.tvSales).isSelected = false
            requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).isSelected =
                false

            priceClickCount = 0
            requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(CommandCommands.application, R.drawable.home_ic_arrow_unselected),
                    null
                )
            }
            this.sortType = SortType.COMPREHENSIVE
        }

        // Page size is fixed at 20 and the keyword comes from the shared view model; an empty
        // rangeItems list is sent as null, the same as no range filter.
        viewModel.queryGoodsList(
            page,
            20,
            viewModel.keyword,
            sortType,
            hasCoupon,
            goodsType,
            if (rangeItems.isNullOrEmpty()) null else rangeItems
        )
    }

    /**
     * sortClickType is a view id. Every id but tvFilter first clears all tab selections and the
     * commission and sales icons; the price tab keeps its count and arrow only when it is the one
     * tapped again.
     */
    fun selectSortTab(sortClickType: Int) {
        page = 1 // 默认page=1

        if (sortClickType != R.id.tvFilter) {
            requireView().findViewById<TextView>(R.id.tvSummary).isSelected = false
            requireView().findViewById<TextView>(R.id.tvFeeScale).also {
                it.isSelected = false
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }
            requireView().findViewById<TextView>(R.id.tvSales).also {
                it.isSelected = false
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }
            requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).isSelected =
                false

            if (sortClickType != R.id.tvPriceAfterCoupon) {
                // 不是点击券后价格 重置
                priceClickCount = 0
                requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(CommandCommands.application, R.drawable.home_ic_arrow_unselected),
                        null
                    )
                }
            }
        }

        // An id matching no tab, such as tvFilter, leaves sortType as it was and queries again
        // with the current filter state.
        when (sortClickType) {
            R.id.tvSummary -> {
                sortType = SortType.COMPREHENSIVE
                // 默认综合排序
                requireView().findViewById<TextView>(R.id.tvSummary).isSelected = true
            }
            R.id.tvFeeScale -> {
                requireView().findViewById<TextView>(R.id.tvFeeScale).isSelected = true
                sortType = SortType.DESCENDING_ORDER_OF_COMMISSION_PROPORTION
            }
            R.id.tvSales -> {
                requireView().findViewById<TextView>(R.id.tvSales).isSelected = true
                sortType = SortType.DESCENDING_ORDER_OF_SALES
            }
            R.id.tvPriceAfterCoupon -> {
                requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).isSelected =
                    true
                // Only the increment takes effect here; the remainder is discarded.
                priceClickCount++%2
                // Odd count means ascending with an up arrow, even means descending with a down
                // arrow, each drawn 4 dp from the text.
                sortType = if (priceClickCount%2 == 1) {
                    //升序
                    requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).also { it ->
                        it.compoundDrawablePadding = ScreenUtil.dpToPx(4.0f)
                        it.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(CommandCommands.application, R.drawable.home_ic_upper_arrow),
                            null
                        )
                    }

                    SortType.ASCENDING_ORDER_OF_AFTER_COUPON_PRICE
                } else {
                    //降序
                    requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).also { it ->
                        it.compoundDrawablePadding = ScreenUtil.dpToPx(4.0f)
                        it.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(CommandCommands.application, R.drawable.home_ic_down_arrow),
                            null
                        )
                    }

                    SortType.DESCENDING_ORDER_OF_AFTER_COUPON_PRICE
                }
            }

        }

        // 点击数据热加载
        refreshGoodsList(
            sortType,
            popupFilterWrapper.hasCouponView.isSelected,
            popupFilterWrapper.rangeItems
        )
    }

    /**
     * On becoming visible, the adapter fills a fresh map for impressions from firstVisiblePosition
     * on; becoming hidden does nothing.
     */
    override fun onVisibilityChanged(isVisible: Boolean, firstVisiblePosition: Int) {
        if (isVisible) {
            trackMap = mutableMapOf()
            searchFeedAdapter.trackImpr(trackMap, firstVisiblePosition)
            trackMap.clear()
        }
    }

    /**
     * Positions with no goods item are ignored. The branches match clickGoodsListener and
     * collectGoodsListener but are chosen by the clicked view id, and the tracked idx is the
     * adapter position.
     */
    override fun onItemClick(viewId: Int, position: Int) {
        val item = searchFeedAdapter.getGoodsAt(position) ?: return
        when (viewId) {
            R.id.clGoodsView -> {
                var url: String? = item.h5Url
                if (url.isNullOrBlank()) {
                    url = UrlConfigDelegate.delegate.getGatewayIps() +
                            String.format(
                                "mobile/app-goods-detail.html?s=%s",
                                item.goodsSign
                            )
                }
                PlaybackStateCompatApi21.buildRouter(url)
                    .go(context)

                // Here this is the fragment itself, so the unqualified property reference is
                // enough.
                if (!::trackUtil.isInitialized) {
                    trackUtil = PageEventBuilder(activity as? BaseActivity)
                }
                val eventBuilder = trackUtil.buildClickEvent()
                    .setPageElSn(4265087)
                    .put("tack_info", item.trackInfo)
                    .put("idx", position.toString())
                    .put("goods_idx", item.goodsId.toString())
                eventBuilder.send()
            }

            R.id.llEarn -> {
                (activity as? BaseActivity)?.showLoading(5 * 1000L)
                // this.javaClass.name here is the fragment's class name.
                PapmUtils.onEarnClick(this.javaClass.name, activity, item)
            }

            R.id.llSelection -> {
                val goodsId = item.goodsId
                val collectedOptId = item.collectedOptId
                if (item.collected) {
                    viewModel.goodsCollectDelete(goodsId)
                } else {
                    viewModel.goodsCollectAdd(goodsId, collectedOptId)
                }
            }
        }
    }
}

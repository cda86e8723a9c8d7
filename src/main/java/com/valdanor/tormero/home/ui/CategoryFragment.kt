/*
 * Shows one category's goods feed in a pull-to-refresh RecyclerView, with sort tabs, a filter
 * popup, a go-to-top button, and impression and click tracking. onLazyLoad reads the category and
 * tracking ids from the arguments, builds the views, subscribes to HomeViewModel and requests page
 * 1. The tab, filter and refresh listeners call back into loadGoods, which sends the current page,
 * sort and filter state to the view model. Goods come back through goodsListLiveData into
 * FeedAdapter's lists, and collect results toggle an item's collected state. Item taps reach
 * onAction or the three callback objects, which open web pages, start collect requests or ask for
 * login, and send tracking events.
 */
package com.valdanor.tormero.home.ui

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.adapter.FeedAdapter
import com.valdanor.tormero.home.viewmodel.HomeViewModel
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.GoodsInfo.NetworkUnifiedTagVO.TagDTO
import com.valdanor.tormero.network.protocol.home.GoodsInfo.SpecialGoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq.RangeItem
import com.valdanor.tormero.network.protocol.home.QueryOptListResp.Opt
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseLazyFragment
import com.valdanor.tormero.uikit.widget.PddRefreshFooter
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.tormero.user.R as UserR
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.tracker.ImStrings
import app.event.JsApiPostEvent
import app.common.EventObserver
import app.common.KvStore
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.goods.callback.GoodsOptionCallback
import ui.gotop.GoTopButton
import ui.gotop.GoTopCallback
import ui.gotop.GoTopScrollListener
import app.home.listener.CategoryFeeScaleClickListener
import app.home.listener.CategoryFilterListener
import app.home.listener.CategoryFilterPanel
import app.home.listener.CategoryPriceClickListener
import app.home.listener.CategoryRefreshClickListener
import app.home.listener.CategoryRefreshListener
import app.home.listener.CategorySalesClickListener
import app.home.listener.CategorySearchTabClickListener
import app.home.listener.SearchFilterBinder
import app.home.common.listener.ItemActionListener
import app.home.search.SearchTabManager
import impr.ItemViewImprUtil
import impr.ItemVisibilityListener
import impr.PageEventBuilder
import app.validation.LoginClickListener
import app.network.config.UrlConfigDelegate
import com.valdanor.tormero.network.vo.Status
import app.obtedor.util.PapmUtils
import app.route.target.RealRouter
import app.ui.toast.task.ToastUtil
import app.ui.popup.DimPopupWindow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 分类Fragment
 */
open class CategoryFragment(
    /** 分类信息 */
    private val initialOpt: Opt? = null,
) : BaseLazyFragment(), ItemActionListener, ItemVisibilityListener, GoTopCallback {
    // 当前分类
    private var category: Opt? = null
    // 是否有更多
    var hasMore = false
    /**
     * viewModels scopes the model to this fragment instance. The factory ignores modelClass and
     * always builds a plain HomeViewModel, which is why the unchecked cast is needed.
     */
    val viewModel by viewModels<HomeViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST") return HomeViewModel() as T
            }
        }
    }
    /**
     * Category id sent with every query. It stays -1 until onLazyLoad reads the arguments, and
     * optCallback replaces it when a child option is picked.
     */
    var optId: Int = -1
    /**
     * Page sent to queryGoodsList. refreshList and onSearchTabClicked set it back to 1, and the
     * goods observer increments it after a non-empty result.
     */
    var pageNumber = 1
    /**
     * Field value for the current sort. loadGoods resets it to COMPREHENSIVE when variableReset is
     * true, and onSearchTabClicked sets it from the tapped tab.
     */
    var sortType = SortType.COMPREHENSIVE
    // 搜索tab是否显示状态
    private var searchTabVisible = false
    /**
     * Counts consecutive price-tab taps, and its parity picks ascending or descending price sort.
     * A tap on any other tab, or a full reset in loadGoods, sets it back to 0.
     */
    var priceClickCount = 0
    /**
     * Adapter position used by scrollToSavedPosition. This class only reads it.
     */
    var scrollPosition = 0
    // 搜索tab在列表中的位置
    var searchTabPosition = 0
    /**
     * Read from TRACK_FEED_ID and sent as feeds_inx in impression and click events. It stays 0
     * when the arguments are missing.
     */
    private var feedId = 0
    /**
     * Created in initViews together with popupFilterWrapper and feedAdapter. Any use before
     * onLazyLoad has run throws UninitializedPropertyAccessException.
     */
    lateinit var searchTabManager: SearchTabManager
    lateinit var popupFilterWrapper: CategoryFilterPanel
    lateinit var feedAdapter: FeedAdapter
    /**
     * Built on first use from the host activity. A host that is not a BaseActivity gives the
     * builder null.
     */
    private val trackUtil: PageEventBuilder by lazy { PageEventBuilder(activity as? BaseActivity) }
    /**
     * Holds the feeds_inx map during one onVisibilityChanged call, and that call clears it at the
     * end.
     */
    private var trackMap: MutableMap<String, String>? = null
    /**
     * setUserVisibleHint calls this on every visibility change, visible or not.
     */
    var userVisibleListener: UserVisibleListener? = null
    private lateinit var goTopButton: GoTopButton
    override fun getLayoutResId(): Int = R.layout.home_fragment_category

    /**
     * Order matters here. The arguments are read first, initViews then creates feedAdapter and
     * popupFilterWrapper, and only after that can initObserver and refreshList use them. A missing
     * argument bundle leaves optId at -1 and feedId at 0.
     */
    override fun onLazyLoad() {
        category = arguments?.getParcelable("EXTRA_KEY_CATEGORY_INFO")
        optId = category?.optId ?: -1
        feedId = arguments?.getInt("TRACK_FEED_ID") ?: 0
        arguments?.getInt("TRACK_FRAGMENT_TYPE")
        initViews()
        initObserver()
        refreshList()
    }

    /**
     * Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
     * one looks up the refresh layout through requireView instead of keeping a reference to it.
     */
    open fun initObserver() {
        viewModel.hasMoreLiveData.observe(viewLifecycleOwner) {
            hasMore = it
            // The footer shows the no-more-data state whenever the view model reports false.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlList).setNoMoreData(!hasMore)
        }
        viewModel.goodsListLiveData.observe(viewLifecycleOwner) { requestEvt ->
            requireView().findViewById<SmartRefreshLayout>(R.id.srlList).finishRefresh()

            // finishRefresh runs before this null check, so a null emission still ends the refresh
            // animation but changes nothing else.
            requestEvt ?: return@observe

            // The list is taken through getContentIfNotHandled. When that gives null, the adapter
            // is left untouched.
            requestEvt.getContentIfNotHandled()?.let {
                // An empty list takes this branch. The footer is set to no more data and the
                // adapter's goods list is cleared, so the feed shows no items.
                val isFirstPage = it.isEmpty()
                if (isFirstPage) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlList).setNoMoreData(true)
                    feedAdapter.goodsData.clear()
                    feedAdapter.goodsData.addAll(it)
                    feedAdapter.notifyDataSetChanged()
                } else {
                    // A non-empty result advances pageNumber, so the next loadGoods call asks for
                    // the following page. The adapter's goods list is replaced with this result,
                    // not appended to.
                    pageNumber++

                    feedAdapter.goodsData.clear()
                    feedAdapter.goodsData.addAll(it)
                    feedAdapter.notifyDataSetChanged()

                    // On every non-empty result, searchTabData is reset to a single entry,
                    // DEFAULT_TRACK_INDEX (0).
                    val searchData = listOf(DEFAULT_TRACK_INDEX)
                    feedAdapter.searchTabData.clear()
                    feedAdapter.searchTabData.addAll(searchData)
                    feedAdapter.notifyDataSetChanged()
                }
            }
        }
        // On SUCCESS the returned goods id goes to toggleCollected. Any other status shows the
        // server message, or a generic network error string when the message is null.
        viewModel.collectResult.observe(viewLifecycleOwner, EventObserver { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    feedAdapter.toggleCollected(result.data!!)
                }

                else -> {
                    ToastUtil.showToast(result.message ?: getString(R.string.network_error_retry_later))
                }
            }
        })
        // Handled the same way as collectResult, so the adapter flips the item's state whichever
        // of the two requests succeeded.
        viewModel.uncollectResult.observe(viewLifecycleOwner, EventObserver { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    feedAdapter.toggleCollected(result.data!!)
                }

                else -> {
                    ToastUtil.showToast(result.message ?: getString(R.string.network_error_retry_later))
                }
            }
        })
    }

    /**
     * Builds the sort tabs, the filter popup, the refresh layout, the adapter and the RecyclerView
     * listeners. searchTabManager must exist before CategoryFilterPanel is built, and feedAdapter
     * must exist before the RecyclerView gets its layout manager and adapter.
     */
    open fun initViews() {
        // 隐藏悬浮divider
        requireView().findViewById<View>(R.id.searchTabBottomDivider).visibility = View.GONE

        val rv = requireView().findViewById<RecyclerView>(R.id.rvGrid)

        searchTabManager = SearchTabManager(this, rv)

        // The layout's searchTab view is registered with the manager, and loadGoods later iterates
        // mSearchTabViewList to reset each tab.
        searchTabManager.addSearchTabView(requireView().findViewById(R.id.searchTab))

        // 筛选面板
        popupFilterWrapper = CategoryFilterPanel(this, searchTabManager)

        // 筛选弹窗
        val builder = DimPopupWindow.PopupBuilder()
        builder.context = requireContext()
        builder.layoutRes = R.layout.home_search_goods_filter_layout
        builder.params.width = WindowManager.LayoutParams.MATCH_PARENT
        // Popup height comes from a dimension resource read through the application's resources.
        // The width fills the parent.
        builder.params.height =
            CommandCommands.application.resources.getDimension(R.dimen.home_search_goods_filter_height).toInt()
        builder.params.dimBehind = true
        // The dim is applied over the RecyclerView.
        builder.params.dimParent = rv
        // The built popup is stored on the panel, where dismissPopup and showFilterPopup reach it
        // through a nullable reference.
        popupFilterWrapper.popupWindow = builder.build(SearchFilterBinder(popupFilterWrapper))

        // Tab 点击监听
        requireView().findViewById<TextView>(R.id.tvSummary).setOnClickListener(CategorySearchTabClickListener(this))
        requireView().findViewById<TextView>(R.id.tvFeeScale).setOnClickListener(CategoryFeeScaleClickListener(this))
        requireView().findViewById<TextView>(R.id.tvSales).setOnClickListener(CategorySalesClickListener(this))
        requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).setOnClickListener(CategoryPriceClickListener(this))
        requireView().findViewById<FrameLayout>(R.id.flFilter).setOnClickListener(CategoryRefreshClickListener(this))

        val sv = requireView().findViewById<SmartRefreshLayout>(R.id.srlList)
        // Pull-to-refresh goes through CategoryRefreshListener. The header and footer views come
        // from the uikit widgets.
        sv.setOnRefreshListener(CategoryRefreshListener(this))
        sv.setRefreshHeader(PddRefreshHeader(requireContext()))
        sv.setRefreshFooter(PddRefreshFooter(requireContext()))
        // The adapter gets the three callback objects declared below and a WeakReference to this
        // fragment, so the adapter's own field does not keep the fragment strongly reachable.
        feedAdapter =
            FeedAdapter(requireContext(), rv, goodsActionCallback, optCallback, goodsClickCallback).also {
                it.categoryFragment = WeakReference(this)
            }

        val opts = initialOpt?.childOpts
        // When the category has child options, one option row is built. Its children are a 全部商品
        // entry carrying the parent's id, followed by the child options. For example, children A
        // and B give the list 全部商品, A, B, and picking the first entry reloads with the parent
        // optId.
        if (initialOpt != null && !opts.isNullOrEmpty()) {
            val all = arrayListOf(Opt(initialOpt.optId, "全部商品", 0, null))
            all.addAll(opts)
            val optData = listOf(Opt(initialOpt.optId, "", 0, all))
            feedAdapter.optData.clear()
            feedAdapter.optData.addAll(optData)
            feedAdapter.notifyDataSetChanged()
        } else {
            // With no child options, the option list is emptied.
            feedAdapter.optData.clear()
        }

        // Item actions from the adapter reach onAction through this listener.
        feedAdapter.feedListener = this

        val listener = CategoryFilterListener(this)

        val sizeProvider = ViewPreloadSizeProvider<GoodsInfo>()
        // Glide preloads images for up to 6 items beyond the visible range, using sizes captured
        // by ViewPreloadSizeProvider.
        val preloader = RecyclerViewPreloader<GoodsInfo>(this, feedAdapter, sizeProvider, 6)
        // The layout manager comes from the adapter. scrollToSavedPosition casts it to
        // LinearLayoutManager, and shouldShow tests it against LinearLayoutManager.
        rv.layoutManager = feedAdapter.layoutManager
        rv.adapter = feedAdapter
        rv.setHasFixedSize(true)
        rv.addOnScrollListener(listener)
        rv.addOnScrollListener(preloader)
        // Item visibility changes in this RecyclerView are reported to onVisibilityChanged.
        ItemViewImprUtil().bindRecyclerView(rv, this)

        // GoTopButton gets this fragment as its GoTopCallback, which shouldShow and onGoTopClicked
        // below implement.
        goTopButton = GoTopButton(requireView().findViewById(R.id.home_go_top), this)
        rv.addOnScrollListener(GoTopScrollListener(goTopButton))
    }

    /**
     * Restarts from page 1 with the current optId and variableReset true. That clears the filter
     * panel, tab selection, priceClickCount and the sortType field before the query, and the sort
     * argument itself is null.
     */
    open fun refreshList() {
        pageNumber = 1
        loadGoods(optId, null, null, null, true, null)
    }

    /**
     * 滚动到之前保存的位置
     */
    fun scrollToSavedPosition() {
        // Offset -1 puts the start of the item one pixel above the list's top edge.
        val rv = requireView().findViewById<RecyclerView>(R.id.rvGrid)
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollPosition, -1)
    }

    /**
     * Sends one goods query using the fragment's current pageNumber, so callers set the page
     * first. When variableReset is true, the filter panel and every registered tab view return to
     * the default state before the request.
     */
    fun loadGoods(
        optId: Int,
        sortType: SortType?,
        hasCoupon: Boolean?,
        rangeItemList: List<RangeItem>?,
        variableReset: Boolean = false,
        inBigSale: List<Int>? = null
    ) {
        if (variableReset) {
            // Clears the panel's selections so the popup matches the unfiltered request that
            // follows.
            popupFilterWrapper.reset()
            // Tab UI 恢复到默认态
            searchTabManager.mSearchTabViewList.forEach { tab ->
                tab.findViewById<TextView>(R.id.tvSummary).isSelected = true
                // Only the summary tab stays selected, and the price tab gets its unselected arrow
                // drawable back. priceClickCount and the sortType field below return to their
                // defaults to match.
                tab.findViewById<TextView>(R.id.tvFeeScale).isSelected = false
                tab.findViewById<TextView>(R.id.tvSales).isSelected = false
                tab.findViewById<TextView>(R.id.tvPriceAfterCoupon).isSelected = false
                tab.findViewById<TextView>(R.id.tvPriceAfterCoupon)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(CommandCommands.application, R.drawable.home_ic_arrow_unselected),
                        null,
                    )
                tab.findViewById<TextView>(R.id.tvFilter).isSelected = false
            }
            this.priceClickCount = 0
            this.sortType = SortType.COMPREHENSIVE
        }
        // Here sortType is the parameter, which shadows the field. refreshList passes null, while
        // onSearchTabClicked passes the field value it just set. Page size is fixed at 20, an
        // empty range list is sent as null, and variableReset is passed on to the view model.
        viewModel.queryGoodsList(optId, pageNumber, 20, null, sortType, hasCoupon, inBigSale, if (rangeItemList.isNullOrEmpty()) null else rangeItemList, variableReset)
    }

    /**
     * 设置搜索tab的显隐状态
     *
     * @param isVisible 是否显示
     */
    fun setSearchTabVisible(isVisible: Boolean) {
        // When the view does not exist, nothing is changed on screen, but searchTabVisible is
        // still recorded and setUserVisibleHint applies it later.
        if (isVisible) {
            view?.findViewById<View>(R.id.searchTab)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.searchTab)?.visibility = View.GONE
        }
        searchTabVisible = isVisible
    }

    fun dismissPopup() {
        // The popup reference is nullable, so nothing happens if it was never built.
        popupFilterWrapper.popupWindow?.dismiss()
    }

    fun showFilterPopup() {
        // The popup drops down anchored below the searchTab view.
        popupFilterWrapper.popupWindow?.showAsDropDown(requireView().findViewById<View>(R.id.searchTab))
    }

    /**
     * Resets to page 1, sets the sort for the tapped tab id, updates the tab selection and reloads
     * with the filter panel's coupon and range selections. An unknown id keeps the previous
     * sortType but still reloads.
     */
    fun onSearchTabClicked(@IdRes id: Int) {
        pageNumber = 1
        // 切换 tab 时若非价格，重置 priceClickCount
        if (id != R.id.tvPriceAfterCoupon) priceClickCount = 0
        when (id) {
            R.id.tvSummary -> {
                searchTabManager.updateSortSelection(R.id.tvSummary, 0)
                sortType = SortType.COMPREHENSIVE
            }
            R.id.tvFeeScale -> {
                searchTabManager.updateSortSelection(R.id.tvFeeScale, 0)
                sortType = SortType.DESCENDING_ORDER_OF_COMMISSION_PROPORTION
            }
            R.id.tvSales -> {
                searchTabManager.updateSortSelection(R.id.tvSales, 0)
                sortType = SortType.DESCENDING_ORDER_OF_SALES
            }
            R.id.tvPriceAfterCoupon -> {
                // 奇数次点击升序，偶数次点击降序
                priceClickCount++
                searchTabManager.updateSortSelection(R.id.tvPriceAfterCoupon, priceClickCount)
                // For example, the first tap gives count 1 and ascending, the second gives 2 and
                // descending, and the third gives 3 and ascending again. A tap on another tab in
                // between resets the count, so the next price tap is ascending.
                sortType = when (priceClickCount % 2) {
                    1 -> SortType.ASCENDING_ORDER_OF_AFTER_COUPON_PRICE
                    else -> SortType.DESCENDING_ORDER_OF_AFTER_COUPON_PRICE
                }
            }
        }
        // variableReset keeps its default of false, so filter selections persist across sort
        // changes.
        loadGoods(optId, sortType, popupFilterWrapper.hasCouponView.isSelected, popupFilterWrapper.rangeItems)
    }

// ItemVisibilityListener

    override fun onVisibilityChanged(visible: Boolean, position: Int) {
        // Only visible events do anything. Each branch sends its impressions once and records that
        // in the adapter's selectedIds or loaded flag, so a later visibility change for the same
        // item sends nothing.
        if (visible) {
            val map = linkedMapOf("feeds_inx" to feedId.toString())
            trackMap = map
            // The adapter's tracker is created here on first use, from the adapter's context.
            if (feedAdapter.trackUtil == null) {
                feedAdapter.trackUtil = PageEventBuilder(feedAdapter.context as? BaseActivity)
            }
            when (feedAdapter.getItemViewType(position)) {
                8 -> {
                    // getRealPosition turns the adapter position into an index in goodsData.
                    // getOrNull means an index past the end sends a null tack_info instead of
                    // throwing.
                    val realPosition = feedAdapter.getRealPosition(8, position)
                    if (!feedAdapter.selectedIds.contains(realPosition)) {
                        val builder = feedAdapter.trackUtil!!.buildImprEvent()
                        builder.setPageElSn(4467901)
                        builder.put("tack_info", feedAdapter.goodsData.getOrNull(realPosition)?.trackInfo)
                        builder.put("feeds_inx", map["feeds_inx"])
                        builder.put("goods_idx", realPosition.toString())
                        builder.send()
                        Logger.d(
                            "FeedAdapter",
                            "TYPE_FEED impr: feeds_inx=%s,goods_idx=%d",
                            map["feeds_inx"],
                            realPosition
                        )
                        feedAdapter.selectedIds.add(realPosition)
                    }
                }

                // View type 9 sends one impression per special good, and only when the card holds
                // at least three goods, reporting the first three. With fewer than three goods
                // nothing is sent, but the position is still added to selectedIds.
                9 -> {
                    val realPosition = feedAdapter.getRealPosition(8, position)
                    if (!feedAdapter.selectedIds.contains(realPosition)) {
                        val goodsList =
                            feedAdapter.goodsData.getOrNull(realPosition)?.specialGoodsInfo?.specialGoodsList
                        if (goodsList != null && goodsList.size >= 3) {
                            for (i in 0 until 3) {
                                val builder = feedAdapter.trackUtil!!.buildImprEvent()
                                builder.setPageElSn(4638949)
                                builder.put("tack_info", goodsList.getOrNull(i)?.trackInfo)
                                builder.put("feeds_inx", map["feeds_inx"])
                                builder.put("goods_idx", i.toString())
                                builder.send()
                                Logger.d(
                                    "FeedAdapter",
                                    "TYPE_FEED_CARD impr: feeds_inx=%s,goods_idx=%d",
                                    map["feeds_inx"],
                                    realPosition
                                )
                            }
                        }
                        feedAdapter.selectedIds.add(realPosition)
                    }
                }

                // View type 5 reports the first two hot-sale goods once per adapter, guarded by
                // the single loaded flag rather than by position. A missing goods list still sends
                // both events, with a null tack_info.
                5 -> {
                    if (!feedAdapter.loaded) {
                        val realPosition =
                            feedAdapter.getRealPosition(5, position)
                        val goodsList = feedAdapter.hotSaleData.getOrNull(realPosition)?.goods
                        val hot0Builder = feedAdapter.trackUtil!!.buildImprEvent()
                        hot0Builder.setPageElSn(4265080)
                        hot0Builder.put("goods_idx", "0")
                        hot0Builder.put("tack_info", goodsList?.getOrNull(0)?.trackInfo)
                        hot0Builder.send()
                        Logger.d(
                            "FeedAdapter",
                            "TYPE_CHANNEL_HOT_SALE_LIST impr: goods_idx=%d",
                            0
                        )
                        val hot1Builder = feedAdapter.trackUtil!!.buildImprEvent()
                        hot1Builder.setPageElSn(4265080)
                        hot1Builder.put("goods_idx", "1")
                        hot1Builder.put("tack_info", goodsList?.getOrNull(1)?.trackInfo)
                        hot1Builder.send()
                        Logger.d(
                            "FeedAdapter",
                            "TYPE_CHANNEL_HOT_SALE_LIST impr: goods_idx=%d",
                            1
                        )
                        feedAdapter.loaded = true
                    }
                }
            }
            // trackMap and map are the same object, so clearing happens only after every event
            // above has read feeds_inx.
            trackMap?.clear()
        }
    }

// ItemActionListener

    override fun onAction(sourceType: Int, viewType: Int, params: Any?, position: Int) {
        // Dispatches first by view type and then by sourceType. sourceType is a view id for most
        // rows and 0 for goods taps in view types 5 and 6. Other view types reach the empty else
        // branch.
        when (viewType) {
            // Scrolls back to the saved position and shows the floating search tab. Then tvFilter
            // opens the filter popup, and any other id is handled as a sort tab tap.
            7 -> {
                scrollToSavedPosition()
                view?.findViewById<View>(R.id.searchTab)?.visibility = View.VISIBLE
                when (sourceType) {
                    R.id.tvFilter -> showFilterPopup()
                    else -> onSearchTabClicked(sourceType)
                }
            }

            9 -> {
                // params that are not a SpecialGoods end the call without navigation or tracking.
                val specialGoods = params as? SpecialGoodsInfo.SpecialGoods ?: return
                var h5Url = specialGoods.h5Url
                // When h5Url is missing or blank, the detail URL is built from the gateway base
                // and goodsSign, for example base + mobile/app-goods-detail.html?s=<goodsSign>.
                if (h5Url.isNullOrBlank()) h5Url =
                    UrlConfigDelegate.delegate.gatewayIps + String.format("mobile/app-goods-detail.html?s=%s", specialGoods.goodsSign)
                (PlaybackStateCompatApi21.buildRouter(h5Url) as RealRouter).go(context)
                // Click tracking runs after navigation and uses this fragment's trackUtil, not the
                // adapter's.
                val builder = trackUtil.buildClickEvent()
                builder.setPageElSn(4638949)
                builder.put("tack_info", specialGoods.trackInfo)
                builder.put("feeds_inx", feedId.toString())
                builder.put("goods_idx", position.toString())
                builder.send()
                Logger.d("CategoryFragment", "TYPE_FEED_CARD click: feeds_inx=%d,goods_idx=%d", feedId, position)
            }

            // The tapped child view decides between the earn handler, the collect toggle, the tag
            // jump and detail navigation. Any other id does nothing.
            8 -> {
                val goods = params as? GoodsInfo ?: return
                when (sourceType) {
                    // Passes 5000L to showLoading before the earn handler runs. A host that is not
                    // a BaseActivity shows no loading indicator.
                    R.id.llEarn, R.id.ll_feed_goods_earn -> {
                        (activity as? BaseActivity)?.showLoading(5000L)
                        PapmUtils.onEarnClick(
                            this.javaClass.name,
                            activity,
                            goods,
                        )
                    }

                    R.id.llSelection, R.id.ll_feed_goods_selection -> {
                        // The request result comes back through collectResult or uncollectResult
                        // in initObserver, and both of those call toggleCollected.
                        val isCollected: Boolean = goods.collected
                        val goodsId = goods.goodsId
                        // This local optId is the item's collectedOptId and shadows the fragment's
                        // category optId.
                        val optId = goods.collectedOptId
                        // 已收藏则取消收藏，否则收藏
                        if (isCollected) {
                            viewModel.goodsCollectDelete(goodsId)
                        } else {
                            viewModel.goodsCollect(goodsId, optId)
                        }
                    }

                    R.id.ll_feed_goods_tag -> {
                        val tagJumpUrl = goods.tagJumpUrl
                        // A missing or blank tag URL is ignored.
                        if (!tagJumpUrl.isNullOrBlank()) {
                            (PlaybackStateCompatApi21.buildRouter(tagJumpUrl) as RealRouter).go(context)
                        }
                    }

                    R.id.item_goods -> {
                        var h5Url = goods.h5Url
                        if (h5Url.isNullOrBlank()) h5Url =
                            UrlConfigDelegate.delegate.gatewayIps + String.format("mobile/app-goods-detail.html?s=%s", goods.goodsSign)
                        (PlaybackStateCompatApi21.buildRouter(h5Url) as RealRouter).go(context)
                        val builder = trackUtil.buildClickEvent()
                        builder.setPageElSn(4467901)
                        builder.put("tack_info", goods.trackInfo)
                        builder.put("feeds_inx", feedId.toString())
                        builder.put("goods_idx", position.toString())
                        builder.send()
                        Logger.d("CategoryFragment", "TYPE_FEED click: feeds_inx=%d,goods_idx=%d", feedId, position)
                    }
                }
            }

            // sourceType 0 is a goods tap with navigation and tracking. tv_channel_show_more opens
            // the hot goods page after a login check.
            6 -> {
                when (sourceType) {
                    0 -> {
                        val goods = params as? GoodsInfo ?: return
                        var h5Url = goods.h5Url
                        if (h5Url.isNullOrBlank()) h5Url =
                            UrlConfigDelegate.delegate.gatewayIps + String.format("mobile/app-goods-detail.html?s=%s", goods.goodsSign)
                        // Navigation and click tracking both run only when the final URL is not
                        // blank.
                        if (!h5Url.isBlank()) {
                            (PlaybackStateCompatApi21.buildRouter(h5Url) as RealRouter).go(context)
                            val builder = trackUtil.buildClickEvent()
                            builder.setPageElSn(4265077)
                            builder.put("tack_info", goods.trackInfo)
                            builder.put("idx", position.toString())
                            builder.send()
                            Logger.d("CategoryFragment", "TYPE_CHANNEL_HOT_GOODS goods click: idx=%d", position)
                        }
                    }

                    R.id.tv_channel_show_more -> {
                        val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
                        // Counts as logged in only when both stored ids are non-blank. If either
                        // is missing, the login dialog is shown and no navigation or tracking
                        // happens.
                        val isLogin = !passId.isNullOrBlank() &&
                            !KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank()
                        if (!isLogin) {
                            // With no attached activity, the call ends without a dialog or
                            // navigation.
                            val activityForDialog = activity ?: return
                            val dialog = StandardDialog.Builder()
                            dialog.setTitle(ImStrings.getString(UserR.string.base_session_expired))
                            dialog.setConfirmText(ImStrings.getString(UserR.string.base_go_to_login))
                            dialog.confirmListener = LoginClickListener(activityForDialog)
                            dialog.setCancelText(ImStrings.getString(UserR.string.base_not_login_for_now))
                            dialog.showDialogSafely(activityForDialog.supportFragmentManager, "login_dialog")
                            return
                        }
                        (PlaybackStateCompatApi21.buildRouter(
                            UrlConfigDelegate.delegate.gatewayIps + "mobile/app-hot-goods.html?full_screen=true"
                        ) as RealRouter).go(context)
                        val builder = trackUtil.buildClickEvent()
                        builder.setPageElSn(4265078)
                        builder.send()
                        Logger.d("CategoryFragment", "TYPE_CHANNEL_HOT_GOODS more click")
                    }
                }
            }

            // Every tap first passes the same login check, then opens the sale list page. It then
            // swaps the channel icon image for its text view and tracks either a goods tap
            // (sourceType 0) or a more tap.
            5 -> {
                val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
                val isLogin = !passId.isNullOrBlank() &&
                    !KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank()
                if (!isLogin) {
                    val activityForDialog = activity ?: return
                    val dialog = StandardDialog.Builder()
                    dialog.setTitle(ImStrings.getString(UserR.string.base_session_expired))
                    dialog.setConfirmText(ImStrings.getString(UserR.string.base_go_to_login))
                    dialog.confirmListener = LoginClickListener(activityForDialog)
                    dialog.setCancelText(ImStrings.getString(UserR.string.base_not_login_for_now))
                    dialog.showDialogSafely(activityForDialog.supportFragmentManager, "login_dialog")
                    return
                }
                (PlaybackStateCompatApi21.buildRouter(
                    UrlConfigDelegate.delegate.gatewayIps + "mobile/app-sale-list.html?full_screen=true"
                ) as RealRouter).go(context)
                // Both views are looked up in the fragment's root view, not in the tapped item.
                requireView().findViewById<ImageView>(R.id.iv_channel_icon).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_channel_icon).visibility = View.VISIBLE
                if (sourceType == 0) {
                    val goods = params as? GoodsInfo
                    if (goods != null) {
                        val builder = trackUtil.buildClickEvent()
                        builder.setPageElSn(4265080)
                        builder.put("tack_info", goods.trackInfo)
                        builder.put("idx", position.toString())
                        builder.send()
                        Logger.d("CategoryFragment", "TYPE_CHANNEL_HOT_SALE_LIST goods click: idx=%d", position)
                    }
                } else {
                    val builder = trackUtil.buildClickEvent()
                    builder.setPageElSn(4265081)
                    builder.send()
                    Logger.d("CategoryFragment", "TYPE_CHANNEL_HOT_SALE_LIST more click")
                }
            }

            else -> {
            }
        }
    }

    interface UserVisibleListener {
        fun onVisibleChanged(visible: Boolean)
    }

    /**
     * Besides notifying userVisibleListener, it reapplies the recorded searchTabVisible state to
     * the view each time the fragment becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisibleListener?.onVisibleChanged(isVisibleToUser)
        if (isVisibleToUser) {
            view?.findViewById<View>(R.id.searchTab)?.visibility = if (searchTabVisible) View.VISIBLE else View.GONE
        }
    }

// EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(jsApiPostEvent: JsApiPostEvent) {
        // Only the unCollect key is handled, and its data must be JSON with a numeric goodsId. For
        // example, {"goodsId": 123} toggles item 123. Parse errors and a missing key are logged
        // and otherwise ignored.
        when (jsApiPostEvent.key) {
            "unCollect" -> {
                try {
                    val json = JSONObject(jsApiPostEvent.data)

                    val goodsId = json.getLong("goodsId")
                    Logger.i(javaClass.name, "onPostEvent goodsId = $goodsId")
                    // Goes through the same adapter toggle as the collect result observers.
                    feedAdapter.toggleCollected(goodsId)
                } catch (e: Exception) {
                    Logger.e(javaClass.name, "onPostEvent", Log.getStackTraceString(e))
                }
            }
        }
    }

    /**
     * Reports true once the last visible item is at adapter position 10 or beyond. For example, 9
     * gives false and 10 gives true. It is false when the layout manager is not a
     * LinearLayoutManager.
     */
    override fun shouldShow(): Boolean {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvGrid).layoutManager as? LinearLayoutManager
        return layoutManager != null && layoutManager.findLastVisibleItemPosition() >= 10
    }

    override fun onGoTopClicked() {
        // Scrolls the feed back to its first position with animation.
        requireView().findViewById<RecyclerView>(R.id.rvGrid).smoothScrollToPosition(0)
    }

    /**
     * Overridden to return true. onPostEvent is this class's EventBus subscriber method.
     */
    override fun isEventListener() = true

// Goods Action Callback

    private val goodsActionCallback: GoodsActionCallback = object : GoodsActionCallback {
        // The source string picks the action, and any other value does nothing.
        override fun onGoodsAction(goodsInfo: GoodsInfo, view: View, position: Int, source: String) {
            when (source) {
                "EARN_BTN" -> {
                    // context is cast to FragmentActivity. When the cast fails, activity is null
                    // and an empty class name is passed to the earn handler.
                    val activity = context as? FragmentActivity
                    (activity as? BaseActivity)?.showLoading(5000L)
                    PapmUtils.onEarnClick(
                        activity?.javaClass?.name ?: "",
                        activity,
                        goodsInfo,
                    )
                }
                "GOODS_ITEM" -> {
                    var h5Url = goodsInfo.h5Url
                    if (h5Url.isNullOrBlank()) h5Url =
                        UrlConfigDelegate.delegate.gatewayIps + String.format("mobile/app-goods-detail.html?s=%s", goodsInfo.goodsSign)
                    (PlaybackStateCompatApi21.buildRouter(h5Url) as RealRouter).go(context)
                    // Sends the same page element and fields as the item_goods branch of onAction.
                    val builder = trackUtil.buildClickEvent()
                    builder.setPageElSn(4467901)
                    builder.put("tack_info", goodsInfo.trackInfo)
                    builder.put("feeds_inx", feedId.toString())
                    builder.put("goods_idx", position.toString())
                    builder.send()
                    Logger.d("CategoryFragment", "TYPE_FEED click: feeds_inx=%d,goods_idx=%d", feedId, position)
                }
            }
        }
    }


// Opt Callback

    private val optCallback: GoodsOptionCallback = object : GoodsOptionCallback {
        // A null option is ignored. Otherwise the category id switches to the option's id and
        // refreshList reloads page 1 with all filters reset.
        override fun onOptionSelected(opt: Opt?) {
            opt ?: return
            optId = opt.optId
            refreshList()
        }

        override fun onTagClicked(tag: TagDTO) {
            // A missing or blank tag URL ends the call.
            val url = tag.tagJumpUrl ?: return
            if (url.isBlank()) return
            (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(context)
        }
    }

// Goods Click Callback

    private val goodsClickCallback: GoodsClickCallback = object : GoodsClickCallback {
        // Same collect toggle as the selection branch of onAction, reached through the adapter's
        // click callback instead.
        override fun onGoodsClick(goodsInfo: GoodsInfo) {
            val isCollected: Boolean = goodsInfo.collected
            val goodsId: Long = goodsInfo.goodsId
            val optId: Long = goodsInfo.collectedOptId
            // 已收藏则取消收藏，否则收藏
            if (isCollected) {
                viewModel.goodsCollectDelete(goodsId)
            } else {
                viewModel.goodsCollect(goodsId, optId)
            }
        }
    }

    companion object {
        /**
         * The single entry put into searchTabData after every non-empty goods result.
         */
        const val DEFAULT_TRACK_INDEX = 0
    }
}

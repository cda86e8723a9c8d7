/*
 * Shows a paged grid of goods for one channel category, with a banner and title chosen from the
 * fragment arguments. onCreate resets the page counter and requests the first page before any view
 * exists. loadNextPage asks HomeViewModel for ten goods of the channel, and the channelGoodsList
 * observer set up in onViewCreated either appends each batch to FeedAdapter or switches to the
 * blank page. Scrolling calls loadNextPage again through PagingScrollListener, while Glide
 * preloads images ahead of the visible rows. Collect results from the view model and EventBus
 * "unCollect" events both flip a row's collected state in the adapter.
 */
package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.adapter.FeedAdapter
import com.valdanor.tormero.home.viewmodel.HomeViewModel
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.BlankPageView
import com.valdanor.tormero.uikit.widget.PddRefreshFooter
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.pinduoduo.logger.Log
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.event.JsApiPostEvent
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.core.main.home.view.AppBarOffsetListener
import app.core.main.home.view.BackClickListener
import app.core.main.home.view.PagingScrollListener
import app.core.main.home.view.RefreshListener
import app.network.config.UrlConfigDelegate
import app.obtedor.util.PapmUtils
import app.route.target.RealRouter
import app.shared.core.common.util.ObserverWrapper
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import app.resource.Resource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoadMoreFragment : BaseFragment(), GoodsActionCallback, GoodsClickCallback {
    private lateinit var feedAdapter: FeedAdapter
    private lateinit var appBar: AppBarLayout
    private var categoryKey: String? = null
    private var pageTitle: String? = null
    /**
     * onCreate overwrites this with 0 before the first loadNextPage, so the first request always
     * asks for page 1.
     */
    private var page: Int = 1
    private var categoryInfo: QueryOptListResp.Opt? = null

    /**
     * The factory builds a HomeViewModel with no arguments, and viewModels scopes it to this
     * fragment, so requests made in onCreate and observers added in onViewCreated share one
     * instance.
     */
    val viewModel: HomeViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return HomeViewModel() as T
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "key" selects both the channel that is queried and the banner drawable, and "title"
        // fills the header text.
        categoryKey = arguments?.getString("key")
        pageTitle = arguments?.getString("title")
        categoryInfo =
            arguments?.getParcelable("EXTRA_KEY_CATEGORY_INFO")
        categoryInfo?.optId?.toInt()
        // Starting at 0 means the increment in loadNextPage yields page 1 with size 10. The answer
        // may arrive before the observer exists; LiveData hands the latest value to the observer
        // once it attaches in onViewCreated.
        page = 0
        loadNextPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment_load_more, container, false).also {
            appBar = it.findViewById(R.id.home_appbar)
        }
    }

    //取消收藏通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(jsApiPostEvent: JsApiPostEvent) {
        // Only "unCollect" is handled, and its data must be JSON with a long "goodsId". Parse
        // errors are logged and dropped, as is an event that arrives before feedAdapter is
        // initialised.
        if ("unCollect" == jsApiPostEvent.key) {
            try {
                val eventObj = JSONObject(jsApiPostEvent.data)
                val collectGoodsId = eventObj.getLong("goodsId")
                Log.i(javaClass.name, "onPostEvent goodsId = $collectGoodsId")
                feedAdapter.toggleCollected(collectGoodsId)
            } catch (e: Exception) {
                Log.e(LoadMoreFragment::class.java.name, "onPostEvent", e)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         *
         *刷新加载更多
         */
        view.findViewById<SmartRefreshLayout>(R.id.srlList)
            .setOnRefreshListener(RefreshListener(this))
        view.findViewById<SmartRefreshLayout>(R.id.srlList).apply {
            setRefreshHeader(PddRefreshHeader(this@LoadMoreFragment.context!!))
            setRefreshFooter(PddRefreshFooter(this@LoadMoreFragment.context!!))
        }
        // The fragment is passed as both the action and the click callback. The adapter's
        // layoutManager is shared with the RecyclerView and the paging listener, so they all
        // measure the same positions.
        feedAdapter = FeedAdapter(requireContext(), view.findViewById(R.id.rvGrid), this, null, this)
        val layoutManager = feedAdapter.layoutManager
        val scrollListener = PagingScrollListener(this::loadNextPage, layoutManager)
        val sizeProvider = ViewPreloadSizeProvider<GoodsInfo>()
        // Preloads images for up to 6 items beyond the visible ones as the grid scrolls.
        val preloader = RecyclerViewPreloader(this, feedAdapter, sizeProvider, 6)
        view.findViewById<RecyclerView>(R.id.rvGrid).apply {
            this.layoutManager = layoutManager
            this.adapter = feedAdapter
            this.setHasFixedSize(true)
            addOnScrollListener(scrollListener)
            addOnScrollListener(preloader)
        }
        view.findViewById<ImageView>(R.id.iv_home_top_promotion).apply {
            setBackgroundResource(
                when (categoryKey) {
                    "DAILY_PUSH" -> R.drawable.home_load_more_bg_daily_push
                    "BRAND_GOODS" -> R.drawable.home_load_more_bg_brand_goods
                    "TIMING_UNIT_GOODS" -> R.drawable.home_load_more_bg_time_limit
                    "ROU_DAN" -> R.drawable.home_load_more_bg_rou_dan
                    else -> {
                        Log.i(
                            LoadMoreFragment::class.java.name,
                            "key map background not found,key=" + categoryKey
                        )
                        // An unknown or null key falls back to the daily push banner after
                        // logging.
                        R.drawable.home_load_more_bg_daily_push
                    }
                }
            )
        }
        view.findViewById<TextView>(R.id.load_more_title).apply {
            this.text = this@LoadMoreFragment.pageTitle ?: ""
        }

        // SYSTEM_UI_FLAG_VISIBLE is 0, so this assignment clears every other system UI flag the
        // activity had set.
        activity!!.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_VISIBLE
        appBar.addOnOffsetChangedListener(AppBarOffsetListener(this))
        // The black and white back icons share the same handler.
        view.findViewById<ImageView>(R.id.load_more_back_black)
            .setOnClickListener(BackClickListener(this))
        view.findViewById<ImageView>(R.id.load_more_back_white)
            .setOnClickListener(BackClickListener(this))

        //收藏商品返回处理
        viewModel.collectResult.observe(
            viewLifecycleOwner, ObserverWrapper { event ->
                val resource: Resource<Long> = event.getContentIfNotHandled() ?: return@ObserverWrapper
                // 第一个状态表示成功
                if (resource.status.ordinal == 0) {
                    // Ordinal 0 of the status enum counts as success, and data must then carry the
                    // goods id, because the non-null assertion throws otherwise.
                    feedAdapter.toggleCollected(resource.data!!.toLong())
                } else {
                    // A failure with no message shows the generic network retry text.
                    ToastUtil.showToast(
                        resource.message ?: this@LoadMoreFragment.getString(R.string.network_error_retry_later)
                    )
                }
            }
        )
        /**
         *查询商品列表
         */
        viewModel.channelGoodsList.observe(viewLifecycleOwner, ObserverWrapper { event ->
            val resource: Resource<QueryChannelGoodsListResp> = event.getContentIfNotHandled() ?: return@ObserverWrapper
            // The footer spinner is stopped before the status check, so it ends on both success
            // and failure.
            view.findViewById<SmartRefreshLayout>(R.id.srlList).finishLoadMore()
            if (resource.status.ordinal != 0) {
                // A failed page keeps any goods already shown and only shows the blank page when
                // the list is still empty.
                if (feedAdapter.goodsData.isEmpty()) {
                    showNoGoods()
                }
            } else {
                // A success with null data or result changes nothing beyond stopping the footer.
                resource.data?.result?.run {
                    val listExceptRecommend = mutableListOf<GoodsInfo>()
                    // All goodsMap groups are flattened in map order and their keys are discarded,
                    // so groups of 3 and 7 goods append 10 rows.
                    this.goodsMap?.forEach { entry ->
                        listExceptRecommend.addAll(entry.value)
                    }
                    // An empty batch shows the blank page only when nothing has been loaded yet;
                    // otherwise the existing list stays and the refresh layout's setNoMoreData(true) is called
                    // instead of hiding the goods.
                    if (listExceptRecommend.isEmpty()) {
                        if (feedAdapter.goodsData.isEmpty()) {
                            showNoGoods()
                        } else {
                            view.findViewById<SmartRefreshLayout>(R.id.srlList).setNoMoreData(true)
                        }
                        return@ObserverWrapper
                    }
                    // These views are restored here because an earlier empty or failed load may
                    // have hidden them.
                    view.findViewById<RecyclerView>(R.id.rvGrid).visibility = View.VISIBLE
                    view.findViewById<BlankPageView>(R.id.bpvNoGoods).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.iv_home_top_promotion).visibility =
                        View.VISIBLE
                    // The page counter is advanced only by the increment in loadNextPage.
                    feedAdapter.goodsData.addAll(listExceptRecommend)
                    // The whole grid is rebound after every appended batch.
                    feedAdapter.notifyDataSetChanged()
                }
            }
        })

    }

    fun loadNextPage() {
        // The counter rises before the key check, so with a null or empty key each scroll trigger
        // still advances page without sending any request.
        page += 1
        val key = categoryKey
        if (!key.isNullOrEmpty()) {
            viewModel.queryChannelGoods(listOf(key), page, 10)
        } else {
            Log.i("LoadMoreFragment", "key is null or empty")
        }
    }

    /**
     * The blank page replaces both the grid and the banner.
     */
    private fun showNoGoods() {
        requireView().findViewById<RecyclerView>(R.id.rvGrid).let {
            it.visibility = View.GONE
        }
        requireView().findViewById<BlankPageView>(R.id.bpvNoGoods).let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.iv_home_top_promotion).let {
            it.visibility = View.GONE
        }
    }

    /** A goods row's earn button opens the goods' promotion page, the row itself its detail page. */
    override fun onGoodsAction(goods: GoodsInfo, view: View, position: Int, act_id: String) {
        when (act_id) {
            "EARN_BTN" -> {
                (activity as? BaseActivity)?.apply {
                    // The loading overlay is requested for 5000 ms only when the host is a
                    // BaseActivity, while onEarnClick runs in either case.
                    this.showLoading(5 * 1000L)
                }
                PapmUtils.onEarnClick(javaClass.name, activity, goods)
            }
            else -> {
                // The detail URL is the gateway base followed by the page path, with goodsSign
                // passed as the "s" parameter.
                val baseUrl: String = UrlConfigDelegate.delegate.gatewayIps
                val path: String = String.format("mobile/app-goods-detail.html?s=%s", goods.goodsSign)
                (PlaybackStateCompatApi21.buildRouter(baseUrl + path) as RealRouter).go(context)
            }
        }
    }

    override fun onGoodsClick(goods: GoodsInfo) {
        // A click on goods that are already collected does nothing, and the outcome of a new
        // collect arrives later through collectResult.
        if (!goods.collected) {
            viewModel.goodsCollect(goods.goodsId, goods.collectedOptId)
        }
    }

    fun isSwipeEnabled(): Boolean = true
}

/*
 * Feeds one RecyclerView home page from ten data lists, each shown as a block of rows with its own
 * view type, in a fixed order from sub-tab options down to the goods list. The sections table maps
 * an adapter position to a list and an index inside it. getItemViewType walks that table to pick a
 * type, onCreateViewHolder inflates the holder for that type, and onBindViewHolder calls
 * getRealPosition to find its item. Callers change the lists in place and then refresh the
 * adapter; channel rows come in two steps, setConfigList and then setGoodsMap. Goods pictures can
 * also be handed to Glide's ListPreloader.
 */
package com.valdanor.tormero.home.adapter

import android.app.PddActivityThread
import android.content.Context
import android.graphics.Paint
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayoutMediator
import com.makeramen.roundedimageview.RoundedImageView
import com.valdanor.core.log.Logger
import app.common.KvStore
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.goods.callback.GoodsOptionCallback
import app.goods.adapter.GoodsClickListener
import app.goods.adapter.PlaceholderViewHolder
import app.goods.adapter.SingleGoodsEarnClickListener
import app.goods.adapter.SingleGoodsItemClickListener
import app.goods.adapter.SingleGoodsViewHolder
import app.home.search.CommissionFormatter
import ui.goods.GoodsTagBinder
import com.valdanor.tormero.home.R
import app.home.category.adapter.BannerItemListener
import app.home.category.adapter.BannerViewHolder
import app.home.category.adapter.CapsuleViewHolder
import app.home.category.adapter.ChannelDataClickListener
import app.home.category.adapter.SpecialGoodsClickListener
import app.home.category.adapter.SpecialGoodsShowMoreClickListener
import app.home.category.adapter.FeedChannelViewHolder
import app.home.category.adapter.FragmentToggleListener
import app.home.category.adapter.GifLoopListener
import app.home.category.adapter.GoodsMoreHolder
import app.home.category.adapter.GoodsViewHolder
import app.home.category.adapter.GridSpacingDecoration
import app.home.category.adapter.HomeActionClickListener
import app.home.category.adapter.HomeSecondaryClickListener
import app.home.category.adapter.HomeTertiaryClickListener
import app.home.category.adapter.HotSaleClickListener
import app.home.category.adapter.HotSaleClickListenerAlt
import app.home.category.adapter.HotSalePageChangeListener
import app.home.category.adapter.HotSaleViewHolder
import app.home.category.adapter.JumpClickListener
import app.home.category.adapter.LabelHolder
import app.home.category.adapter.LabelItemClickHandler
import app.home.category.adapter.ListHolder
import app.home.category.adapter.MessageHolder
import app.home.category.adapter.ScrollProgressListener
import app.home.category.adapter.SearchTabViewHolder
import app.home.category.adapter.ShowMoreClickListener
import app.home.common.listener.ItemActionListener
import app.search.adapter.GoodsAdapter
import app.search.adapter.HotSaleAdapter
import app.search.adapter.SubTabAdapter
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.tormero.home.ui.widget.SquareImageView
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.NotifyListResp
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import personal.taskcard.ui.TaskCardViewHolder
import impr.ItemViewImprUtil
import impr.PageEventBuilder
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import ui.widget.banner.BannerClickListener
import ui.widget.banner.BannerDataModel
import ui.widget.banner.BannerPageChangeListener
import ui.widget.banner.BannerPagerAdapter
import com.valdanor.pinduoduo.tracker.ImStrings
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import com.valdanor.tormero.common_widget.R as CommonWidgetR
import com.valdanor.tormero.uikit.R as UikitR

/**
 * Adapter and Glide preload provider for the home feed; the three callbacks are passed through to
 * goods rows, sub-tab rows and the favorite button, and recyclerView is used only to post a
 * refresh out of a bind.
 */
class FeedAdapter(
  val context: Context,
  private val recyclerView: RecyclerView,
  private val goodsListener: GoodsActionCallback?,
  private val optListener: GoodsOptionCallback?,
  private val favoriteListener: GoodsClickCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListPreloader.PreloadModelProvider<GoodsInfo> {
  companion object {
    private const val TAG = "FeedAdapter"
  }

  /**
   * Listener handed to most holders and click listeners built in onBindViewHolder; while it is
   * null, those listeners receive null.
   */
  var feedListener: ItemActionListener? = null
  lateinit var inflater: LayoutInflater
  /**
   * Held weakly, so get() can return null; each use below goes through get(), and the task card
   * type in onCreateViewHolder requires it to be set and alive.
   */
  public var categoryFragment: WeakReference<CategoryFragment>? = null

  val selectedIds = mutableSetOf<Int>()

  var trackUtil: PageEventBuilder? = null

  var loaded = false

  val layoutManager = LinearLayoutManager(context)

  /**
   * Each element of bannerData, labelData, notifyData and capsuleData is a whole list, so one
   * element becomes one row that shows that list.
   */
  var bannerData: MutableList<List<QueryLabelInfoResp.Result.Info>> = ArrayList()
  var labelData: MutableList<List<QueryLabelInfoResp.Result.Info>> = ArrayList()
  var notifyData: MutableList<List<NotifyListResp.Result.NotifyItem>> = ArrayList()
  var capsuleData: MutableList<List<QueryLabelInfoResp.Result.CapsuleInfo>> = ArrayList()
  var hotSaleData: MutableList<HotSaleViewHolder.ChannelViewData> = ArrayList()
  private var hotGoodsData: MutableList<FeedChannelViewHolder.FeedChannelData> = ArrayList()
  var optData: MutableList<QueryOptListResp.Opt> = ArrayList()
  var searchTabData: MutableList<Any> = ArrayList()
  var goodsData: MutableList<GoodsInfo> = ArrayList()
  var taskCardData: MutableList<TaskCardInfoResp.Result> = ArrayList()

  /**
   * Filled by setConfigList and read by setGoodsMap; these rows are not part of any section, so
   * they are never counted or shown by themselves.
   */
  var pendingHotGoodsData: MutableList<FeedChannelViewHolder.FeedChannelData> = ArrayList()
  var pendingHotSaleData: MutableList<HotSaleViewHolder.ChannelViewData> = ArrayList()

  /**
   * Order here is the order on screen; taskCardData (type 10) sits between the capsule and hot
   * sale blocks. Each Section keeps the list object it was given, so the data lists must be
   * changed in place (clear, add, remove); assigning a new list to a var such as goodsData leaves
   * the section reading the old one.
   */
  private val sections = listOf(
    Section(
      optData,
      0
    ),
    Section(
      bannerData,
      1
    ),
    Section(
      labelData,
      2
    ),
    Section(
      notifyData,
      3
    ),
    Section(
      capsuleData,
      4
    ),
    Section(
      taskCardData,
      10
    ),
    Section(
      hotSaleData,
      5
    ),
    Section(
      hotGoodsData,
      6
    ),
    Section(
      searchTabData,
      7
    ),
    Section(
      goodsData,
      8
    )
  )

  /**
   * One block of rows: every element of items is one adapter row, and viewType is the type those
   * rows report, except in the goods block, where getItemViewType can report 9 instead of 8.
   */
  class Section(val items: List<Any>, val viewType: Int)

  /**
   * Turns an adapter position into an index inside the list of the section with the given type, by
   * subtracting the sizes of all sections above it. Example: with one row each in the opt, banner,
   * label, capsule and hot sale blocks, nothing in notify and task cards, and two hot goods rows,
   * position 6 with type 6 leaves rest 1, which is returned. GoodsMoreHolder rows pass 8, since
   * type 9 has no section of its own.
   */
  fun getRealPosition(type: Int, position: Int): Int {
    // Fallback for an offset outside the section or a type not in the table: logs and answers 0,
    // the first item of the list.
    val safeReturn: (Int) -> Int = {
      Logger.d(TAG, "getRealPosition out of index, type is $it , origin position=$position")
      0
    }
    var rest = position
    for (section in sections) {
      if (type == section.viewType) {
        // An offset of exactly 0 also goes through the fallback, which answers the same index 0
        // after a log line.
        return if (rest > 0 && rest < section.items.size) {
          rest
        } else {
          safeReturn(type)
        }
      } else {
        rest -= section.items.size
      }
    }
    return safeReturn(type)
  }

  /**
   * Replaces the task cards in place, keeping the list object the section holds, and refreshes
   * every row.
   */
  fun setTaskCards(value: List<TaskCardInfoResp.Result>) {
    taskCardData.clear()
    taskCardData.addAll(value)
    this.notifyDataSetChanged()
  }

  /**
   * The channel rows of a page's config, in its order: the first valid entry is the hot sale row,
   * the others hot goods rows. They wait without goods until setGoodsMap brings goods under their
   * keys.
   */
  fun setConfigList(configs: List<QueryChannelConfigResp.Result.Config>) {
    pendingHotSaleData.clear()
    pendingHotGoodsData.clear()
    // Invalid configs are dropped before indexing; nothing is shown or refreshed here, since the
    // rows get goods and reach the sections only in setGoodsMap.
    configs.filter { it.isValid }.forEachIndexed { index, config ->
      if (index == 0) {
        pendingHotSaleData.add(HotSaleViewHolder.ChannelViewData().also { it.config = config })
      } else {
        pendingHotGoodsData.add(FeedChannelViewHolder.FeedChannelData().also { it.config = config })
      }
    }
  }

  /**
   * Gives each waiting channel row the goods under its config key; the rows that got goods are
   * shown, filled in place so that their sections see them.
   */
  fun setGoodsMap(goodsMap: Map<String, List<GoodsInfo>>) {
    // Shown rows are rebuilt from the pending rows on every call; a row whose key is missing from
    // the map or maps to an empty list is left out. No refresh happens here, so the caller must
    // notify the adapter afterwards.
    hotSaleData.clear()
    pendingHotSaleData.forEach { row ->
      goodsMap[row.config?.key]?.takeIf { it.isNotEmpty() }?.let { row.goods = it; hotSaleData.add(row) }
    }
    hotGoodsData.clear()
    pendingHotGoodsData.forEach { row ->
      goodsMap[row.config?.key]?.takeIf { it.isNotEmpty() }?.let { row.goods = it; hotGoodsData.add(row) }
    }
  }

  /**
   * Flips the flag on every item with this id, so two entries with the same id are both flipped,
   * and refreshes the whole list once per match.
   */
  fun toggleCollected(goodsId: Long) {
    for (item in goodsData) {
      if (item.goodsId == goodsId) {
        item.collected = !item.collected
        notifyDataSetChanged()
      }
    }
  }

  override fun getItemCount(): Int {
    // Total rows are the sum of all section sizes; an empty list adds no row, so its view type
    // never appears.
    return sections.sumBy { it.items.size }
  }

  /**
   * Walks the sections, subtracting each size until the position falls inside one. Example: sizes
   * 1, 1, 1, 0, 1, 0, 1, 2, 1, 20 put position 7 after 1, 1, 1, 1, 1, 2 are used up, at offset 0
   * of the search tab block, so the type is 7. A goods row reports 9 when its item is flagged
   * specialGoods, otherwise 8.
   */
  override fun getItemViewType(position: Int): Int {
    var rest = position
    // Positions past the last section fall back to type 8 after a log line.
    val safeReturn: () -> Int = {
      Logger.d(TAG, "getItemViewType out of index, position=$position")
      8
    }
    for (section in sections) {
      if (rest < 0) {
        return safeReturn()
      } else if (rest < section.items.size) {
        return if (section.viewType == 8) {
          val info = section.items[rest] as GoodsInfo
          (if (info.specialGoods) 9 else 8)
        } else {
          section.viewType
        }
      } else {
        rest -= section.items.size
      }
    }
    return safeReturn()
  }

  /**
   * The position is taken as an index into goodsData; outside its range nothing is preloaded,
   * otherwise the single item at that index.
   */
  override fun getPreloadItems(position: Int): List<GoodsInfo> {
    val info: GoodsInfo? =
      if (position in 0 until goodsData.size) goodsData[position] else null
    info ?: return emptyList()
    return listOf(info)
  }

  /**
   * Preload request for one goods picture; it has no options of its own.
   */
  override fun getPreloadRequestBuilder(item: GoodsInfo): RequestBuilder<*> {
    return Glide.with(context).load(item.goodsPic)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is BannerViewHolder -> {
        // Each banner row shows one inner list of banner entries; an empty list hides the whole
        // banner view.
        val list = bannerData[getRealPosition(1, position)]
        val wRef = categoryFragment

        if (list.isEmpty()) {
          holder.bannerView.visibility = View.GONE
          return
        } else {
          holder.bannerView.visibility = View.VISIBLE
        }

        // Entries without an image url are dropped, so the carousel can hold fewer images than the
        // list has entries.
        val itemList = list.map { it.imgUrl }
        val itemResList = itemList.filterNotNull().toList()
        val model = BannerDataModel(itemResList, null, false)

        holder.bannerView.apply {
          mViewPagerAdapter = BannerPagerAdapter(model)
          if (mViewPagerAdapter.isResource) {
            indicatorViews.clear()
            mViewPagerAdapter.resourceIds?.size?.takeIf { it > 0 }?.let {
              // Builds count + 2 pages so the carousel can wrap: page 0 copies the last image and
              // the final page copies the first. Example: three images a, b, c give pages c, a, b,
              // c, a.
              for (i in 0 until it + 2) {
                val imageView = RoundedImageView(context).apply {
                  cornerRadius = ScreenUtil.dpToPx(7f).toFloat()
                  layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                  )
                  scaleType = ImageView.ScaleType.FIT_XY
                }
                val requestOptions = RequestOptions()
                  .placeholder(UikitR.color.ui_bottom_layer_background)
                  .error(UikitR.color.ui_bottom_layer_background)
                  .diskCacheStrategy(DiskCacheStrategy.DATA)

                Glide.with(context).load(
                  when (i) {
                    0 -> mViewPagerAdapter.resourceIds?.get(it - 1)
                    it + 1 -> mViewPagerAdapter.resourceIds?.get(0)
                    else -> mViewPagerAdapter.resourceIds?.get(i - 1)
                  }
                ).apply(requestOptions).into(imageView)
                indicatorViews.add(imageView)
                // With a single image only the first page is built, a copy of that image, and the
                // loop stops.
                if (it == 1) {
                  break
                }
              }
            }
          } else {
            indicatorViews.clear()
            // 建立图片数据
            mViewPagerAdapter.urls?.size?.let {
              if (it > 0) {
                // Same wrapping layout as the resource branch, count + 2 pages with a copy of the
                // last image first and of the first image last, here built from urls.
                for (i in 0 until it + 2) {
                  val imageView = RoundedImageView(context).apply {
                    cornerRadius = ScreenUtil.dpToPx(7f).toFloat()
                    layoutParams = ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    scaleType = ImageView.ScaleType.FIT_XY
                  }

                  var url: String = ""
                  // pos holds the real index of the image a page shows, so a click on a wrapped
                  // copy reports the same index as the original; page 0 of three images reports 2.
                  val pos = Ref.IntRef()
                  if (i == 0) {
                    url = mViewPagerAdapter.urls?.get(it - 1) ?: ""
                    pos.element = it - 1
                  } else if (i == it + 1) {
                    url = mViewPagerAdapter.urls?.get(0) ?: ""
                    pos.element = 0
                  } else {
                    url = mViewPagerAdapter.urls?.get(i - 1) ?: ""
                    pos.element = i - 1
                  }

                  Glide.with(context).load(url)
                    .placeholder(UikitR.color.ui_bottom_layer_background)
                    .error(UikitR.color.ui_bottom_layer_background)
                    .into(imageView)
                  imageView.setOnClickListener(BannerClickListener(holder.bannerView, pos))
                  indicatorViews.add(imageView)
                  // A single url yields one page, which also leaves the indicator row empty below.
                  if (it == 1) {
                    break
                  }
                }
              }
            }
          }

          // One dot per real image, that is pages minus the two wrap copies; three images give
          // three dots, and one image gives 1 - 2 = -1, so no dots.
          mIndicatorsContainer.removeAllViews()
          indicatorViews.size.minus(2).takeIf { it > 0 }?.let { size ->

            for (i in 0 until size) {
              val view = View(context)
              // The first dot starts selected with its own width, height and drawable; the rest
              // are square, indicatorHeight on each side.
              val params: LinearLayout.LayoutParams = if (i == 0) {
                LinearLayout.LayoutParams(
                    selectedIndicatorWidth,
                    selectedIndicatorHeight
                  ).apply {
                    view.background = selectedDrawable
                  }
              } else {
                LinearLayout.LayoutParams(
                    indicatorHeight,
                    indicatorHeight
                  ).apply {
                    view.background = unselectedDrawable
                  }
              }
              // The gap between dots is split evenly to both sides; when indicatorSpace is 0, half
              // of indicatorHeight is used on each side instead.
              if (indicatorSpace == 0) {
                params.rightMargin = indicatorHeight / 2
                params.leftMargin = indicatorHeight / 2
              } else {
                params.rightMargin = indicatorSpace / 2
                params.leftMargin = indicatorSpace / 2
              }
              mIndicatorsContainer.addView(view, params)
            }
          }

          // The pager adapter is given the same view list that was just built, wrap copies
          // included, before it is attached to the pager.
          mViewPagerAdapter.imageViews.clear()
          mViewPagerAdapter.imageViews.addAll(indicatorViews)
          mViewPager.adapter = mViewPagerAdapter
          // More than one page means a wrapping carousel; the pager state is reset and, when auto
          // scroll is on, the old timer and page listeners are removed before new ones are added.
          if (indicatorViews.size > 1) {
            // 开始轮播效果
            lastSelectedPosition = 0
            pendingPosition = 0
            attached = false
            if (shouldAutoScroll) {
              stopAutoScroll()
              mViewPager.clearOnPageChangeListeners()
            }
            mIndicatorsContainer.visibility = View.VISIBLE
            mViewPager.addOnPageChangeListener(BannerPageChangeListener(this))
            // Page 1 is the first real image, because page 0 is the copy of the last one.
            mViewPager.currentItem = 1
            if (shouldAutoScroll) {
              startAutoScroll()
            }
          } else {
            // A single page or none: auto scroll stops and the dots are hidden.
            stopAutoScroll()
            mViewPager.clearOnPageChangeListeners()
            mIndicatorsContainer.visibility = View.GONE
          }

          val fragment: CategoryFragment? = wRef?.get()
          // The fragment is read through the weak reference, so when it is gone no listener is
          // set.
          fragment?.userVisibleListener = FragmentToggleListener(holder)

          // The listener gets the banner entries as received, before entries without an image url
          // were dropped.
          bannerListener = BannerItemListener(holder, list)
        }
      }

      is LabelHolder -> {
        val data = labelData[getRealPosition(2, position)]
        val adapter = LabelHolder.LabelAdapter()
        adapter.clickListener = LabelItemClickHandler(holder, data.toMutableList<QueryLabelInfoResp.Result.Info?>())
        // More than ten labels are laid out in two horizontal rows, fewer in one. Example: twelve
        // labels give two rows of six columns.
        val spanCount = if (data.size > 10) 2 else 1
        holder.labelList.apply {
          this.adapter = adapter
          layoutManager =
            GridLayoutManager(holder.itemView.context, spanCount, RecyclerView.HORIZONTAL, false)
          setHasFixedSize(true)
        }
        adapter.labels.clear()
        adapter.labels.addAll(data.toList())
        adapter.notifyDataSetChanged()

        // The scroll progress bar appears only when there are more than five labels.
        if (data.size <= 5) {
          holder.progressContainer.visibility = View.GONE
        } else {
          holder.progressContainer.visibility = View.VISIBLE
          val listener = ScrollProgressListener(holder)
          holder.labelList.addOnScrollListener(listener)
        }
      }

      is MessageHolder -> {
        val dataList = notifyData[getRealPosition(3, position)]
        // The switcher gets its own copy of the notice list.
        holder.messageSwitcher.list = dataList.toMutableList()
        return
      }

      is CapsuleViewHolder -> {
        // Only the first capsule entry is used; an empty list hides the icon.
        val data = capsuleData[getRealPosition(4, position)]

        if (data.isEmpty()) {
          holder.capsuleIcon.visibility = View.GONE
          return
        }
        val routerInfo = data[0]

        val imgUrl: String? = routerInfo.imgUrl
        val imgWidth: Int = routerInfo.imgWidth
        val imgHeight: Int = routerInfo.imgHeight
        val target: String? = routerInfo.router
        // All four values must be present and nonzero; otherwise the icon is hidden.
        if (!imgUrl.isNullOrBlank() && imgWidth != 0 &&
          imgHeight != 0 && !target.isNullOrBlank()
        ) {
          // The icon spans the full display width and keeps the image's aspect ratio. Integer math
          // runs before the float multiply, so the height is truncated: width 1080 with a 750 by
          // 333 image gives 359640 / 750 = 479.
          val displayWidth = PddActivityThread.getApplication().resources.displayMetrics.widthPixels
          holder.capsuleIcon.layoutParams.width = displayWidth
          holder.capsuleIcon.layoutParams.height =
            (displayWidth * imgHeight / imgWidth * 1.0f).toInt()
          holder.capsuleIcon.visibility = View.VISIBLE
          // GIF capsules are decoded as animations, all others as still images, both with the same
          // placeholder color.
          if (routerInfo.isGIF) {
            Glide.with(holder.itemView).asGif().load(imgUrl)
              .placeholder(UikitR.color.ui_bottom_layer_background)
              .error(UikitR.color.ui_bottom_layer_background)
              .into(holder.capsuleIcon)
          } else {
            Glide.with(holder.itemView).load(imgUrl)
              .placeholder(UikitR.color.ui_bottom_layer_background)
              .error(UikitR.color.ui_bottom_layer_background)
              .into(holder.capsuleIcon)
          }

          holder.capsuleIcon.setOnClickListener(JumpClickListener(holder, target))
        } else {
          holder.capsuleIcon.visibility = View.GONE
        }
      }

      is HotSaleViewHolder -> {
        // A blank or missing title leaves the title text as it already was in the holder.
        val data = hotSaleData[getRealPosition(5, position)]
        val listener: ItemActionListener? = feedListener

        data.config?.title?.takeIf { it.isNotBlank() }?.let {
          holder.titleText.text = it
        }

        holder.showMoreText.setOnClickListener(ShowMoreClickListener(listener, data))
        // The channel icon is a GIF resource whose loop handling is passed to GifLoopListener.
        Glide.with(holder.itemView).asGif()
          .load(R.drawable.home_ic_hot_sale_list)
          .listener(GifLoopListener()).into(holder.itemView.findViewById<ImageView>(R.id.iv_channel_icon))
        // The pager shows the channel's goods through HotSaleAdapter; the mediator attaches one
        // tab per page and sets nothing on the tabs.
        holder.viewPager.adapter =
          HotSaleAdapter(data.goods, holder.goodsClickListener, holder.tagClickListener)
        TabLayoutMediator(holder.tabLayout, holder.viewPager) { _, _ ->
        }.attach()

        val goodsList = data.goods
        holder.goods = goodsList

        // The page change callback is registered on the same pager on every bind of this holder.
        holder.viewPager.registerOnPageChangeCallback(HotSalePageChangeListener(holder))
      }

      is FeedChannelViewHolder -> {
        val data = hotGoodsData[getRealPosition(6, position)]
        val listener: ItemActionListener? = feedListener
        // The title area is rebuilt on every bind: a bold 16dp title, then a 13sp subtitle only
        // when the title itself is not blank.
        holder.titleLayout.removeAllViews()
        data.config?.title?.takeIf { it.isNotBlank() }?.let {
          holder.titleLayout.addView(
            TextView(holder.itemView.context).apply {
              text = it
              paint.isFakeBoldText = true
              setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 16f
              )
              setTextColor(
                ContextCompat.getColor(
                  holder.itemView.context,
                  R.color.home_channel_title
                )
              )
            }
          )

          data.config?.subTitle?.takeIf { it.isNotBlank() }?.let {
            holder.titleLayout.addView(
              TextView(holder.itemView.context).apply {
                text = it
                setTextSize(13f)
                setTextColor(
                  ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.home_channel_sub_title
                  )
                )
              }
            )
          }
        }

        holder.showMoreText.setOnClickListener(ChannelDataClickListener(listener, data))
        // A new horizontal layout manager and GoodsAdapter are set on each bind, showing this
        // channel's goods.
        holder.channelRecycler.layoutManager =
          LinearLayoutManager(holder.itemView.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        holder.channelRecycler.adapter = GoodsAdapter(data.goods, listener)
        // Passes the channel list together with its holder to ItemViewImprUtil.bindRecyclerView.
        ItemViewImprUtil().bindRecyclerView(holder.channelRecycler, holder)

        val goodsList = data.goods
        holder.goods = goodsList
      }

      is SearchTabViewHolder -> {
        // Records the adapter position of the search tab row in the fragment, when the fragment is
        // still alive.
        categoryFragment?.get()?.searchTabPosition = position
        val listener: ItemActionListener? = feedListener

        // The top divider is hidden when the search tab is the very first row; no branch here sets
        // it visible again.
        if (position == 0) {
          holder.topDivider.visibility = View.GONE
        }

        // Each of the five texts gets its own listener class, all built on the same feedListener.
        holder.summaryText.setOnClickListener(HomeActionClickListener(listener))
        holder.feeScaleText.setOnClickListener(HomeSecondaryClickListener(listener))
        holder.salesText.setOnClickListener(HomeTertiaryClickListener(listener))
        holder.priceAfterCouponText.setOnClickListener(HotSaleClickListener(listener))
        holder.filterText.setOnClickListener(HotSaleClickListenerAlt(listener))
      }

      is ListHolder -> {
        // An opt without child opts leaves the row as inflated.
        val opt = optData[getRealPosition(0, position)]
        if (opt.childOpts != null) {
          val contentList: RecyclerView = holder.itemView.findViewById(R.id.rv_content)
          // The sub-tab adapter, grid and spacing are set up only the first time a holder is
          // bound, so the decoration is not stacked; later binds of the same holder keep the first
          // child opts.
          if (holder.delegate == null) {
            holder.delegate = SubTabAdapter(opt.childOpts!!, holder.listener)
            contentList.layoutManager = GridLayoutManager(holder.itemView.context, 4)
            contentList.addItemDecoration(GridSpacingDecoration(4))
            contentList.adapter = holder.delegate
          }
        }
      }

      is GoodsViewHolder -> {
        // Both the goods item and its index are taken from the goods block.
        holder.bind(
          goodsData[getRealPosition(8, position)],
          feedListener,
          getRealPosition(8, position)
        )
      }

      is SingleGoodsViewHolder -> {
        val finalPosition = getRealPosition(8, position)
        val goodsInfo = goodsData[finalPosition]
        // The divider under a goods row is hidden only for the last item of goodsData.
        val showDivider = finalPosition != (goodsData.size - 1)

        Glide.with(holder.itemView).load(goodsInfo.goodsPic)
          .placeholder(CommonWidgetR.drawable.common_widget_goods_placeholder)
          .error(CommonWidgetR.drawable.common_widget_goods_placeholder)
          .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtil.dpToPx(3f))))
          .into(holder.goodsImage)
        GoodsTagBinder.bindNameWithTags(goodsInfo, holder.goodsName)
        // The prefix before the price is shown only when the goods carries a coupon.
        if (goodsInfo.couponPrice != 0) {
          holder.pricePre.visibility = View.VISIBLE
        } else {
          holder.pricePre.visibility = View.GONE
        }

        // 券后价
        val afterCouponPrice = (goodsInfo.goodsFactPrice - goodsInfo.couponPrice) * 1.0
        holder.price.text = CommissionFormatter.formatCommission(afterCouponPrice / 100)
        holder.normalPrice.text =
          "\u00a5" + CommissionFormatter.formatCommission(goodsInfo.goodsFactPrice * 1.0 / 100)
        holder.normalPrice.paintFlags = holder.normalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // earn price
        holder.earnPrice.text = CommissionFormatter.formatCommission(goodsInfo.marketFeeCompat() * 1.0 / 100)
        holder.divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        GoodsTagBinder.bindPriceTags(goodsInfo, holder.priceTagContainer)

        // Both click listeners get the index in goodsData, not the adapter position.
        holder.itemView.setOnClickListener(
          SingleGoodsItemClickListener(holder, goodsListener, goodsInfo, finalPosition)
        )
        holder.earnContainer.setOnClickListener(
          SingleGoodsEarnClickListener(holder, goodsListener, goodsInfo, finalPosition)
        )

        // Only tags with jinbaoTagType 2 are passed on to bindTopTags.
        val tags = goodsInfo.networkUnifiedTagVO?.tagDTOs?.filter { it.jinbaoTagType == 2 }
        GoodsTagBinder.bindTopTags(tags?.toMutableList(), holder.marketTagContainer, optListener)

        // favorite is shown only when both ids are stored
        val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
        val loggedIn = if (!passId.isNullOrBlank()) {
          val duoId = KvStore.sDefault.getString("KV_DUO_ID", "")
          !(duoId ?: "").isBlank()
        } else {
          false
        }
        if (loggedIn) {
          holder.favoriteContainer.visibility = View.VISIBLE
          // A collected item hides the icon and uses the selected text; the click goes to
          // favoriteListener with this goods item.
          if (goodsInfo.collected) {
            holder.favoriteIcon.visibility = View.GONE
            holder.favoriteText.text =
              ImStrings.getString(CommonWidgetR.string.common_widget_favorite_selected)
          } else {
            holder.favoriteIcon.visibility = View.VISIBLE
            holder.favoriteText.text =
              ImStrings.getString(CommonWidgetR.string.common_widget_favorite)
          }
          holder.favoriteContainer.setOnClickListener(GoodsClickListener(favoriteListener, goodsInfo))
        } else {
          holder.favoriteContainer.visibility = View.GONE
        }
      }

      is GoodsMoreHolder -> {
        val specialGoodsData =
          goodsData[getRealPosition(8, position)].specialGoodsInfo?.specialGoodsList

        // A special goods card needs at least three goods; otherwise its item is removed from
        // goodsData during the bind and the refresh is posted to run after it, since RecyclerView
        // does not accept a notify call while it is computing a layout.
        specialGoodsData?.takeIf {
          it.isNotEmpty() && it.size >= 3
        } ?: run {
          goodsData.removeAt(getRealPosition(8, position))
          recyclerView.post {
            notifyDataSetChanged()
          }
          return
        }

        val data =
          goodsData[getRealPosition(8, position)]
        val listener: ItemActionListener? = feedListener
        // The index in goodsData, passed to the show more and item click listeners.
        val finalPosition = getRealPosition(8, position)

        // titlebar
        holder.itemView.findViewById<LinearLayout>(R.id.ll_feed_card_title)
          .removeAllViews()
        data.specialGoodsInfo?.let { specialGoodsInfo ->
          specialGoodsInfo.text?.takeIf { it.isNotBlank() }?.let {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_feed_card_title).addView(
              TextView(holder.itemView.context).apply {
                text = it
                paint.isFakeBoldText = true
                setTextSize(
                  TypedValue.COMPLEX_UNIT_DIP, 16f
                )
                setTextColor(
                  ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.home_channel_title
                  )
                )
              }
            )

            specialGoodsInfo.subText?.takeIf { it.isNotBlank() }?.let {
              holder.itemView.findViewById<LinearLayout>(R.id.ll_feed_card_title).addView(
                TextView(holder.itemView.context).apply {
                  text = it
                  setTextSize(13f)
                  setTextColor(
                    ContextCompat.getColor(
                      holder.itemView.context,
                      R.color.home_channel_sub_title
                    )
                  )
                }
              )
            }
          }

          // showmore
          holder.itemView.findViewById<TextView>(R.id.tv_feed_card_show_more)
            .setOnClickListener(
              SpecialGoodsShowMoreClickListener(
                holder,
                listener,
                data,
                finalPosition
              )
            )

          // goods
          specialGoodsInfo.specialGoodsList?.takeIf {
            it.isNotEmpty() && it.size >= 3
          }?.let { goodsList ->
            val viewList =
              listOf<View>(
                holder.itemView.findViewById(R.id.feed_card_item1),
                holder.itemView.findViewById(R.id.feed_card_item2),
                holder.itemView.findViewById(R.id.feed_card_item3)
              )

            // The card has exactly three item views, filled from the first three special goods;
            // any goods past the third are not shown.
            viewList.forEachIndexed { index, view ->
              val goods = goodsList[index]

              // icon
              Glide.with(view).load(goods.goodsPic)
                .placeholder(R.drawable.home_ic_goods_placeholder)
                .error(R.drawable.home_ic_goods_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtil.dpToPx(3f))))
                .into(view.findViewById<SquareImageView>(R.id.iv_feed_card_goods_image))

              // 券后价
              val finalPrice = view.findViewById<TextView>(R.id.tv_feed_card_goods_after_coupon_price)
              // Prices below 0.01 after the division by 100 are shown as 0.01. Example: an
              // after-coupon price of 0 becomes 0.0 and is displayed as 0.01.
              var tempPriceF = goods.afterCouponPrice * 1.0 / 100
              if (tempPriceF < 0.01) {
                tempPriceF = 0.01
              }
              finalPrice.text = PlaybackStateCompatApi21.formatNumber(tempPriceF)

              // earn price
              val earnPrice = view.findViewById<TextView>(R.id.tv_feed_card_goods_earn)
              val tempPrice = goods.marketFeeCompat() * 1.0 / 100
              // The earn amount is clamped to 0.01 in the same way.
              earnPrice.text = PlaybackStateCompatApi21.formatNumber(if (tempPrice < 0.01) 0.01 else tempPrice)

              view.setOnClickListener(
                SpecialGoodsClickListener(
                  view,
                  goods,
                  holder,
                  listener,
                  data,
                  finalPosition
                )
              )
            }
          }
        }
      }

      is TaskCardViewHolder -> {
        // Always binds the first task card whatever the position; with no card, null is passed.
        val resultData = taskCardData.getOrNull(0)
        holder.bind(resultData)
      }

      else -> {
        // Holders with no branch above, such as the placeholder, are logged and left unbound.
        Logger.d(TAG, "unexpected holder, class=${holder.javaClass.name}, position=$position")
        return
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // The inflater is taken from the first parent seen and reused for every later view type.
    if (!::inflater.isInitialized) {
      inflater = LayoutInflater.from(parent.context)
    }
    // Each number matches a section's viewType, with 9 for special goods cards from the goods
    // block.
    return when (viewType) {
      0 -> ListHolder(
        inflater.inflate(
          R.layout.home_item_rv_sub_tab,
          parent,
          false
        ),
        optListener
      )
      1 -> BannerViewHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_banner_layout,
          parent,
          false
        )
      )
      2 -> LabelHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_label_layout,
          parent,
          false
        )
      )
      3 -> MessageHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_notify_layout,
          parent,
          false
        )
      )
      4 -> CapsuleViewHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_capsule_layout,
          parent,
          false
        ),
        categoryFragment?.get()
      )
      5 -> HotSaleViewHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_channel_layout_hot_sale_list,
          parent,
          false
        )
      )
      6 -> FeedChannelViewHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_channel_layout_hot_goods,
          parent,
          false
        )
      )
      7 -> SearchTabViewHolder(
        inflater.inflate(R.layout.home_fragment_layout_search_tab, parent, false),
        categoryFragment?.get()?.searchTabManager
      )
      8 -> {
        SingleGoodsViewHolder(
          inflater.inflate(
            CommonWidgetR.layout.common_widget_holder_single_goods,
            parent,
            false
          )
        )
      }
      9 -> GoodsMoreHolder(
        inflater.inflate(
          R.layout.home_feed_adapter_feed_layout_card,
          parent,
          false
        )
      )
      // Needs categoryFragment set and its fragment still alive; otherwise the !! calls throw when
      // a task card row is created.
      10 -> TaskCardViewHolder(
        inflater.inflate(R.layout.personal_view_task_card, parent, false),
        categoryFragment!!.get()!!,
        1
      )
      else -> {
        // Unknown types get an empty hidden view, so the row takes no space.
        val dummy = View(parent.context)
        dummy.visibility = View.GONE
        PlaceholderViewHolder(dummy)
      }
    }
  }
}

/*
 * Fills a search-result list with goods rows, optionally preceded by one suggestion header, and
 * supplies single-item Glide preload requests. hasHeader decides whether the header exists, and
 * every position-to-goods mapping subtracts one when it does. The fragment's pageMode also picks
 * the row layout. Each row gets click listeners that report to the two callbacks. trackImpr sends
 * at most one impression per adapter position.
 */
package app.search.adapter

import android.app.PddActivityThread
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.KvStore
import app.goods.adapter.DoubleGoodsEarnClickListener
import app.goods.adapter.DoubleGoodsItemClickListener
import app.goods.adapter.DoubleGoodsViewHolder
import app.goods.adapter.SaleGoodsClickListener
import app.goods.adapter.SaleGoodsEarnClickListener
import app.goods.adapter.SaleGoodsItemClickListener
import app.goods.adapter.SaleGoodsViewHolder
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsClickCallback
import app.home.search.suggestion.EmptySuggestionClickListener
import app.home.search.suggestion.EmptySuggestionViewHolder
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdanor.tormero.common_widget.R
import com.valdanor.tormero.home.R as HomeR
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.tracker.ImStrings
import impr.PageEventBuilder
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import app.home.search.CommissionFormatter
import ui.goods.GoodsTagBinder

class SearchResultAdapter(
        private val fragment: SearchResultFragment,
        private val goodsClickListener: GoodsActionCallback?,
        private val favoriteListener: GoodsClickCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ListPreloader.PreloadModelProvider<GoodsInfo> {

    /**
     * The adapter does not notify when this list is edited directly; only toggleCollected
     * refreshes by itself.
     */
    val goods: MutableList<GoodsInfo> = mutableListOf()
    /**
     * Event builder reused for impressions; trackImpr creates and stores it when it is still null.
     */
    var searchParams: PageEventBuilder? = null
    /**
     * Null or empty hides the header, so changing this shifts every goods row by one position.
     */
    var searchTags: List<String>? = null
    /**
     * Adapter positions already reported by trackImpr; nothing in this class clears it.
     */
    val selectedPositions = mutableSetOf<Int>()

    /**
     * Reports the impression of the goods at this adapter position, once per position; trackMap
     * gathers the event's values. The tracker is made on the first impression.
     */
    fun trackImpr(trackMap: MutableMap<String, String>, position: Int) {
        // The header and out-of-range positions return here before being recorded, so they never
        // count as reported.
        val item = getGoodsAt(position) ?: return
        // add returns false for a position already in the set, which suppresses repeat events.
        if (!selectedPositions.add(position)) return
        val tracker = searchParams ?: PageEventBuilder(fragment.activity as? BaseActivity).also { searchParams = it }
        // These entries are written into the caller's map and remain in it after the call; a
        // missing trackInfo is sent as an empty string.
        trackMap["tack_info"] = item.trackInfo ?: ""
        // This is the adapter position, not the goods index: with a header, the first goods row
        // reports 1.
        trackMap["idx"] = position.toString()
        tracker.buildImprEvent().apply {
            setPageElSn(4265087)
            trackMap.forEach { (key, value) -> put(key, value) }
            send()
        }
    }

    /**
     * Example: with a header, position 3 maps to goods[2], and position 0 maps to -1 and returns
     * null.
     */
    fun getGoodsAt(position: Int): GoodsInfo? {
        val pos = if (hasHeader()) position - 1 else position
        return if (pos < 0 || pos >= goods.size) {
            null
        } else {
            goods[pos]
        }
    }

    private fun hasHeader(): Boolean {
        // The header needs both non-empty searchTags and a non-normal pageMode; a change to either
        // alters the item count.
        return !searchTags.isNullOrEmpty() && fragment.pageMode != PAGE_MODE_NORMAL
    }

    /**
     * Change the goods' collected state to reverse of itself
     */
    fun toggleCollected(goodsId: Long) {
        // Every item with a matching id is flipped, each match triggering a full refresh; no match
        // changes nothing.
        goods.forEach {
            if (it.goodsId == goodsId) {
                it.collected = !it.collected
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount(): Int {
        return if (hasHeader()) goods.size + 1 else goods.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The header check comes first, so position 0 stays the header even in no-data mode.
            position == 0 && hasHeader() -> VIEW_TYPE_EMPTY_SUGGESTION
            // In no-data mode every goods row uses the double layout; all other modes use the
            // single layout.
            fragment.pageMode == PAGE_MODE_NO_DATA -> VIEW_TYPE_DOUBLE
            else -> VIEW_TYPE_SINGLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SINGLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.common_widget_holder_single_sale_goods, parent, false)
                SaleGoodsViewHolder(view)
            }
            VIEW_TYPE_DOUBLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.common_widget_holder_double_goods, parent, false)
                DoubleGoodsViewHolder(view)
            }
            VIEW_TYPE_EMPTY_SUGGESTION -> {
                val view = LayoutInflater.from(parent.context).inflate(HomeR.layout.home_search_empty_recommend, parent, false)
                EmptySuggestionViewHolder(fragment, view)
            }
            else -> throw IllegalArgumentException("unknown viewType $viewType")
        }
    }

    override fun getPreloadItems(position: Int): List<GoodsInfo> {
        // Yields the single goods item for this position, or an empty list for the header or an
        // out-of-range position.
        return getGoodsAt(position)?.let { listOf(it) } ?: emptyList()
    }

    override fun getPreloadRequestBuilder(item: GoodsInfo): RequestBuilder<*> {
        // requireActivity throws if the fragment is not attached when preloading runs.
        return Glide.with(fragment.requireActivity()).load(item.goodsPic)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SaleGoodsViewHolder) {
            // goods is indexed directly here, so the position must map inside the list;
            // getGoodsAt's range check is not used.
            val pos = if (hasHeader()) position - 1 else position
            val item = goods[pos]
            // The divider is hidden under the last goods item only.
            val isNotLast = pos != goods.size - 1
            Glide.with(holder.itemView)
                    .load(item.goodsPic)
                    .placeholder(R.drawable.common_widget_goods_placeholder)
                    .error(R.drawable.common_widget_goods_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtil.dpToPx(3f))))
                    .into(holder.goodsImage)
            GoodsTagBinder.bindNameWithTags(item, holder.goodsName)
            // The sales text appears only for a non-blank tip other than "0"; otherwise the view
            // is removed from the layout.
            if (!item.salesTip.isNullOrBlank() && item.salesTip != "0") {
                holder.sales.apply {
                    text = ImStrings.getFormattedString(R.string.common_widget_goods_sales_formatted, item.salesTip!!)
                    visibility = View.VISIBLE
                }
            } else {
                holder.sales.visibility = View.GONE
            }
            holder.pricePre.visibility = if (item.couponPrice != 0) View.VISIBLE else View.GONE
            // Prices are divided by 100 before formatting: for example, goodsFactPrice 1990 and
            // couponPrice 500 give 14.9.
            holder.price.text = CommissionFormatter.formatCommission((item.goodsFactPrice - item.couponPrice) * 1.0 / 100)
            holder.normalPrice.text = "¥${CommissionFormatter.formatCommission((item.goodsFactPrice) * 1.0 / 100)}"
            // The strike-through flag is OR-ed in, so the label's other paint flags are kept.
            holder.normalPrice.paintFlags = holder.normalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.earnPrice.text = CommissionFormatter.formatCommission((item.marketFeeCompat()) * 1.0 / 100)
            holder.divider.visibility = if (isNotLast) View.VISIBLE else View.GONE

            GoodsTagBinder.bindPriceTags(item, holder.priceTagContainer)
            //绑定点击事件
            holder.itemView.setOnClickListener(SaleGoodsItemClickListener(holder, goodsClickListener, item,
                    pos))

            holder.earnContainer.setOnClickListener(SaleGoodsEarnClickListener(holder,
                    goodsClickListener, item, pos))
            // The favorite area is shown only when both stored strings are non-blank; otherwise it
            // is hidden entirely.
            if (!KvStore.defaultStore.getString("KV_DDJB_PASS_ID", "").isNullOrBlank() &&
                    !KvStore.defaultStore.getString("KV_DUO_ID", "").isNullOrBlank()) {
                holder.favoriteContainer.visibility = View.VISIBLE
                // A collected item hides the icon and shows the selected text, and toggleCollected
                // flips this state.
                if (item.collected) {
                    holder.favoriteIcon.visibility = View.GONE
                    holder.favoriteText.text = ImStrings.getString(R.string.common_widget_favorite_selected)
                } else {
                    holder.favoriteIcon.visibility = View.VISIBLE
                    holder.favoriteText.text = ImStrings.getString(R.string.common_widget_favorite)
                }
                holder.favoriteContainer.setOnClickListener(SaleGoodsClickListener(
                        favoriteListener, item
                ))
            } else {
                holder.favoriteContainer.visibility = View.GONE
            }
        } else if (holder is DoubleGoodsViewHolder) {
            // Uses the same header offset, but this layout has no rounded corners, divider or
            // favorite area.
            val pos = if (hasHeader()) position - 1 else position
            val item = goods[pos]
            Glide.with(holder.itemView)
                    .load(item.goodsPic)
                    .placeholder(R.drawable.common_widget_goods_placeholder)
                    .error(R.drawable.common_widget_goods_placeholder)
                    .into(holder.goodsImage)
            GoodsTagBinder.bindNameWithTags(item, holder.goodsName)
            if (!item.salesTip.isNullOrBlank() && item.salesTip != "0") {
                holder.goodsSales.text = ImStrings.getFormattedString(R.string.common_widget_goods_sales_formatted, item.salesTip!!)
                holder.goodsSales.visibility = View.VISIBLE
            } else {
                holder.goodsSales.visibility = View.GONE
            }
            holder.pricePre.visibility = if (item.couponPrice != 0) View.VISIBLE else View.GONE
            holder.price.text = CommissionFormatter.formatCommission((item.goodsFactPrice - item.couponPrice) * 1.0 / 100)
            holder.normalPrice.text = "¥${CommissionFormatter.formatCommission((item.goodsFactPrice) * 1.0 / 100)}"
            holder.normalPrice.paintFlags = holder.normalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.earnPrice.text = CommissionFormatter.formatCommission((item.marketFeeCompat()) * 1.0 / 100)
            GoodsTagBinder.bindPriceTags(item, holder.priceTagContainer)
            holder.itemView.setOnClickListener(DoubleGoodsItemClickListener(
                    holder, goodsClickListener, item, pos
            ))
            holder.earnContainer.setOnClickListener(DoubleGoodsEarnClickListener(
                    holder, goodsClickListener, item, pos
            ))
        } else if (holder is EmptySuggestionViewHolder) {
            val keyword = fragment.viewModel.keyword
            val tags = searchTags

            // The title is the quoted keyword followed by one suffix per mode; any pageMode other
            // than no-data or few throws here.
            holder.titleView.text = "\"$keyword\"" + when (holder.fragment.pageMode) {
                PAGE_MODE_NO_DATA -> " 暂无搜索结果，已为您推荐："
                PAGE_MODE_FEW -> " 搜索结果较少，已为您推荐："
                else -> throw IllegalArgumentException("invalid pageMode")
            }
            // Null tags leave any chips from an earlier bind in place; otherwise removeAllViews
            // clears them before refilling the reused holder.
            if (tags != null) {
                holder.tagGroup.removeAllViews()
                // maximum number of tag lines to show
                val line = when (holder.fragment.pageMode) {
                    // No-data mode allows three chip lines and few mode allows one.
                    PAGE_MODE_NO_DATA -> 3
                    PAGE_MODE_FEW -> 1
                    else -> 0
                }
                // The whole screen width is taken as the room available for one line of chips.
                val screenWidth = PddActivityThread.getApplication().resources.displayMetrics.widthPixels
                var lineCount = 1
                // Each line starts out charged with the group's horizontal margins and padding.
                var currentWidth =
                        ((holder.tagGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
                                ((holder.tagGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) +
                                holder.tagGroup.paddingLeft + holder.tagGroup.paddingRight

                for (tag in tags) {
                    val view = LayoutInflater.from(holder.fragment.requireContext())
                            .inflate(HomeR.layout.home_search_tag_layout, null, false)
                            .findViewById<TextView>(HomeR.id.tvTag)
                            .apply {
                                text = tag
                            }
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The raw tag text is stored on the view under this id, next to its click
                    // listener.
                    view.setTag(HomeR.id.tag_cloud_search, tag)
                    view.setOnClickListener(EmptySuggestionClickListener(holder, tag))
                    val rightMargin = ScreenUtil.dpToPx(8f)
                    params.setMargins(0, 0, rightMargin,
                            ScreenUtil.dpToPx(10f))//4个参数按顺序分别是左上右下
                    // The estimated width counts the measured text, the chip padding and its right
                    // margin; the bottom margin does not count.
                    val width = (view.paint.measureText(view.text.toString())).toInt() +
                            view.paddingLeft + view.paddingRight +
                            rightMargin
                    currentWidth += width
                    // The overflowing chip starts the new line, so the line's width restarts from
                    // that chip plus the group's overhead.
                    if (currentWidth > screenWidth) {
                        lineCount += 1
                        currentWidth = width + holder.tagGroup.paddingLeft +
                                holder.tagGroup.paddingRight +
                                ((holder.tagGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
                                ((holder.tagGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    }
                    // Stops at the first chip beyond the allowed lines, so later, shorter tags are
                    // not tried.
                    if (lineCount > line) {
                        break
                    }
                    holder.tagGroup.addView(view, params)
                }
            }
            // The recommendation title shows only in no-data mode.
            holder.recTitleView.visibility =
                    if (holder.fragment.pageMode == PAGE_MODE_NO_DATA) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Row kinds returned by getItemViewType; any other value makes onCreateViewHolder throw.
         */
        private const val VIEW_TYPE_SINGLE = 1
        private const val VIEW_TYPE_DOUBLE = 2
        private const val VIEW_TYPE_EMPTY_SUGGESTION = 3

        // values of SearchResultFragment.pageMode
        private const val PAGE_MODE_NORMAL = 0
        private const val PAGE_MODE_NO_DATA = 1
        private const val PAGE_MODE_FEW = 2
    }

}

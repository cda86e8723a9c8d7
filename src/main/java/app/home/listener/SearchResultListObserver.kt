/*
 * Applies each emitted list of goods to the search result screen. A null list and an empty first
 * page are ignored. Otherwise it reveals the tab row and the list, hides both blank pages,
 * advances the page counter, replaces the adapter's goods and marks the tab for the current sort
 * type. Because goods are cleared before adding, the adapter holds only the latest emission, not
 * an accumulation of pages.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.uikit.widget.BlankPageView
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

class SearchResultListObserver(val fragment: SearchResultFragment) : Observer<List<GoodsInfo>> {

    override fun onChanged(list: List<GoodsInfo>?) {
        fragment.apply {
            // 第一页且无结果时不处理
            if (list == null || (page == 1 && list.isEmpty())) return
            requireView().apply {
                findViewById<LinearLayout>(R.id.llTabCondition).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.srlList).visibility = View.VISIBLE
                findViewById<BlankPageView>(R.id.bpvNoResult).visibility = View.GONE
                findViewById<BlankPageView>(R.id.bpvNoFilter).visibility = View.GONE
            }
            // After the first non-empty emission page becomes 2, so from then on empty lists are
            // no longer filtered out above.
            page++
            searchFeedAdapter.apply {
                goods.clear()
                goods.addAll(list)
                notifyDataSetChanged()
            }
            // 按排序类型的序号选中对应的排序标签
            when (sortType.ordinal) {
                // Only ordinals 0, 1, 3, 9 and 10 mark a tab; any other ordinal leaves every tab's
                // state as it was.
                0 -> requireView().findViewById<TextView>(R.id.tvSummary).isSelected = true
                1 -> requireView().findViewById<TextView>(R.id.tvFeeScale).isSelected = true
                3 -> requireView().findViewById<TextView>(R.id.tvSales).isSelected = true
                // Ordinals 9 and 10 share the price tab and differ only in the arrow drawable:
                // down for 9, up for 10.
                9 -> requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                    isSelected = true
                    // The 4dp padding spaces the arrow drawable from the label text.
                    compoundDrawablePadding = ScreenUtil.dpToPx(4f)
                    setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(CommandCommands.appContext, R.drawable.home_ic_down_arrow), null
                    )
                }
                10 -> requireView().findViewById<TextView>(R.id.tvPriceAfterCoupon).apply {
                    isSelected = true
                    compoundDrawablePadding = ScreenUtil.dpToPx(4f)
                    setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(CommandCommands.appContext, R.drawable.home_ic_upper_arrow), null
                    )
                }
            }
        }
    }
}

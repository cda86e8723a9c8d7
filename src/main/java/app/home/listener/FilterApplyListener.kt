/*
 * Builds range filters from the search result filter popup and refreshes the search results. It
 * follows the category apply step on a SearchFilterPanel: it resets the page and rebuilds
 * rangeItems from the same inputs with the same scaling. It then marks the fragment's tvFilter
 * view and gathers tag ids from the tag adapter's selections. Last, it calls refreshGoodsList and
 * closes the popup.
 */
package app.home.listener

import android.view.View
import android.widget.TextView
import app.util.StringHelper
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.constant.RangeType
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq

class FilterApplyListener(private val panel: SearchFilterPanel) : View.OnClickListener {
    override fun onClick(v: View) {
        panel.fragment.page = 1
        // Cleared so repeated taps don't pile up items from earlier taps.
        panel.rangeItems.clear()

        // Int.MIN_VALUE and Int.MAX_VALUE mark an unset bound; when both are unset, no price item
        // is added.
        val lowestPrice =
            StringHelper.parseTextInt(panel.lowestPriceInput, Int.MIN_VALUE)
        val highestPrice =
            StringHelper.parseTextInt(panel.highestPriceInput, Int.MAX_VALUE)
        if (lowestPrice != Int.MIN_VALUE || highestPrice != Int.MAX_VALUE) {
            val rangeItem = QueryGoodsListReq.RangeItem(RangeType.AFTER_COUPON_PRICE.value, null, null)
            // With both bounds set, reversed input is swapped, so low 50 and high 20 become 2000
            // to 5000.
            if (lowestPrice != Int.MIN_VALUE && highestPrice != Int.MAX_VALUE) {
                rangeItem.rangeFrom = minOf(lowestPrice, highestPrice) * 100
                rangeItem.rangeTo = maxOf(lowestPrice, highestPrice) * 100
            } else {
                if (lowestPrice == Int.MIN_VALUE) {
                    rangeItem.rangeFrom = null
                } else {
                    rangeItem.rangeFrom = lowestPrice * 100
                }
                if (highestPrice == Int.MAX_VALUE) {
                    rangeItem.rangeTo = null
                } else {
                    rangeItem.rangeTo = highestPrice * 100
                }
            }
            panel.rangeItems.add(rangeItem)
        }

        val lowestFeeScale =
            StringHelper.parseTextInt(panel.lowestFeeScaleInput, Int.MIN_VALUE)
        val highestFeeScale =
            StringHelper.parseTextInt(panel.highestFeeScaleInput, Int.MAX_VALUE)
        if (lowestFeeScale != Int.MIN_VALUE || highestFeeScale != Int.MAX_VALUE) {
            val rangeItem = QueryGoodsListReq.RangeItem(
                RangeType.COMMISSION_RATE.value, null, null
            )
            if (lowestFeeScale != Int.MIN_VALUE && highestFeeScale != Int.MAX_VALUE) {
                // Rate bounds are scaled by 10, and a lone bound leaves the other end null.
                rangeItem.rangeFrom = minOf(lowestFeeScale, highestFeeScale) * 10
                rangeItem.rangeTo = maxOf(lowestFeeScale, highestFeeScale) * 10
            } else {
                if (lowestFeeScale == Int.MIN_VALUE) {
                    rangeItem.rangeFrom = null
                } else {
                    rangeItem.rangeFrom = lowestFeeScale * 10
                }
                if (highestFeeScale == Int.MAX_VALUE) {
                    rangeItem.rangeTo = null
                } else {
                    rangeItem.rangeTo = highestFeeScale * 10
                }
            }
            panel.rangeItems.add(rangeItem)
        }

        val lowestFee =
            StringHelper.parseTextInt(panel.lowestFeeInput, Int.MIN_VALUE)
        if (lowestFee != Int.MIN_VALUE) {
            val rangeItem =
                QueryGoodsListReq.RangeItem(RangeType.COMMISSION_AMOUNT.value, null, null)
            // Commission amount has only a lower bound, scaled by 100: 8 becomes 800.
            rangeItem.rangeFrom = lowestFee * 100
            panel.rangeItems.add(rangeItem)
        }

        // requireView throws if the fragment has no view. This must follow the range building,
        // since isFilterActive reads the rebuilt rangeItems and the coupon state, not the tags.
        val tvFilter = panel.fragment.requireView().findViewById<TextView>(R.id.tvFilter)
        tvFilter.isSelected = panel.isFilterActive()
        // collect the tag ids of every selected tag
        val tagIds = ArrayList<Int>()
        // Entries with null tagIds add nothing and null ids inside a list are dropped. Ids shared
        // by two tags are added twice.
        for (entry in panel.filterAdapter.selectedTags.entries) {
            val ids = entry.value.tagIds
            if (ids != null) {
                tagIds.addAll(ids.filterNotNull())
            }
        }
        panel.fragment.refreshGoodsList(
            panel.fragment.sortType, panel.hasCouponView.isSelected,
            panel.rangeItems, goodsType = tagIds
        )
        panel.popupWindow?.dismiss()
    }
}

/*
 * Turns the category filter popup's inputs into range filters and reloads the category goods list.
 * On click it resets paging and rebuilds the panel's shared rangeItems list from scratch, with up
 * to three items: after-coupon price, commission rate and commission amount. It then marks the
 * search tab's filter state and asks the fragment to load goods with its option id, sort type and
 * the coupon flag. Finally it closes the popup.
 */
package app.home.listener

import android.view.View
import app.util.StringHelper
import com.valdanor.tormero.network.constant.RangeType
import com.valdanor.tormero.network.protocol.home.QueryGoodsListReq

class CategoryApplyListener(private val panel: CategoryFilterPanel) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Set before loadGoods so the load below starts from the first page under the new filter.
        panel.fragment.pageNumber = 1
        // Cleared first so each tap rebuilds the list instead of appending to the previous tap's
        // items.
        panel.rangeItems.clear()

        // Int.MIN_VALUE and Int.MAX_VALUE mark an unset bound, and a price item is added only when
        // at least one bound differs from its marker.
        val lowestPrice =
            StringHelper.parseTextInt(panel.lowestPriceInput, Int.MIN_VALUE)
        val highestPrice =
            StringHelper.parseTextInt(panel.highestPriceInput, Int.MAX_VALUE)
        if (lowestPrice != Int.MIN_VALUE || highestPrice != Int.MAX_VALUE) {
            val rangeItem = QueryGoodsListReq.RangeItem(RangeType.AFTER_COUPON_PRICE.value, null, null)
            // With both bounds set, min/max accepts reversed input: low 20 and high 10 give
            // rangeFrom 1000 and rangeTo 2000.
            if (lowestPrice != Int.MIN_VALUE && highestPrice != Int.MAX_VALUE) {
                rangeItem.rangeFrom = minOf(lowestPrice, highestPrice) * 100
                rangeItem.rangeTo = maxOf(lowestPrice, highestPrice) * 100
            } else {
                // With one bound set, the other end stays null and open: low 30 alone gives
                // rangeFrom 3000 and rangeTo null.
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
                // Rates are scaled by 10, not 100: inputs 15 and 5 give 50 to 150.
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
        // Commission amount takes only a lower bound, so rangeTo stays null.
        if (lowestFee != Int.MIN_VALUE) {
            val rangeItem =
                QueryGoodsListReq.RangeItem(RangeType.COMMISSION_AMOUNT.value, null, null)
            rangeItem.rangeFrom = lowestFee * 100
            panel.rangeItems.add(rangeItem)
        }

        // The tab marker is on when any range item was built or the coupon view is selected.
        panel.searchTabManager.setFilterSelected(panel.rangeItems.isNotEmpty() || panel.hasCouponView.isSelected)
        // Unlike the search version, this sends no tag ids.
        panel.fragment.loadGoods(
            panel.fragment.optId,
            panel.fragment.sortType,
            panel.hasCouponView.isSelected,
            panel.rangeItems
        )
        panel.popupWindow?.dismiss()
    }
}

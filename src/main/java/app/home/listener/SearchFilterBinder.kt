/*
 * Fills a CategoryFilterPanel with the popup's content views once the popup has inflated them. It
 * then attaches the coupon toggle, reset and apply listeners and hides the recommendation list and
 * its title. The views must be assigned before the listeners are set, because each listener reads
 * the panel's lateinit fields.
 */
package app.home.listener

import android.view.View
import app.ui.popup.DimPopupWindow
import com.valdanor.tormero.home.R

/**
 * 筛选弹出框
 */
class SearchFilterBinder(
    private val holder: CategoryFilterPanel
) : DimPopupWindow.ContentViewCallback {

    override fun onContentViewReady(contentView: View) {
        holder.hasCouponView = contentView.findViewById(R.id.tvHasCoupon)
        holder.lowestPriceInput = contentView.findViewById(R.id.etLowestPrice)
        holder.highestPriceInput = contentView.findViewById(R.id.etHighestPrice)
        holder.lowestFeeScaleInput = contentView.findViewById(R.id.etLowestFeeScale)
        holder.highestFeeScaleInput = contentView.findViewById(R.id.etHighestFeeScale)
        holder.lowestFeeInput = contentView.findViewById(R.id.etLowestFee)
        holder.resetView = contentView.findViewById(R.id.tvReset)
        holder.finishView = contentView.findViewById(R.id.tvFinish)
        holder.recommendList = contentView.findViewById(R.id.rv_recommend)
        holder.recommendTitleView = contentView.findViewById(R.id.tv_recommend_title)
        // One panel instance backs all three listeners, so state set by one is seen by the others.
        holder.hasCouponView.setOnClickListener(CategoryCouponToggleListener(holder))
        holder.resetView.setOnClickListener(
            CategoryResetClickListener(
                holder
            )
        )
        holder.finishView.setOnClickListener(
            CategoryApplyListener(
                holder
            )
        )
        // The recommendation list and its title stay hidden in this popup.
        holder.recommendList.visibility = View.GONE
        holder.recommendTitleView.visibility = View.GONE
    }
}

package app.home.listener

import android.view.View
import app.search.adapter.FilterTagAdapter
import app.home.listener.holder.RecommendItemDecoration
import app.ui.popup.ContentViewCallback
import com.valdanor.tormero.home.R

/**
 * Fills the panel's view fields once the popup content exists. Listeners and the observer read
 * these fields, so they must not be used before this runs.
 */
class PopupFilterBinder(val wrapper: SearchFilterPanel) : ContentViewCallback {
    override fun onContentViewReady(contentView: View) {
        wrapper.apply {
            tvHashCoupon = contentView.findViewById(R.id.tvHasCoupon)
            lowestPriceInput = contentView.findViewById(R.id.etLowestPrice)
            highestPriceInput = contentView.findViewById(R.id.etHighestPrice)
            lowestFeeScaleInput = contentView.findViewById(R.id.etLowestFeeScale)
            highestFeeScaleInput = contentView.findViewById(R.id.etHighestFeeScale)
            lowestFeeInput = contentView.findViewById(R.id.etLowestFee)
            tvReset = contentView.findViewById(R.id.tvReset)
            tvFinish = contentView.findViewById(R.id.tvFinish)
            rvRecommend = contentView.findViewById(R.id.rv_recommend)
            tvRecommendTitle = contentView.findViewById(R.id.tv_recommend_title)
            // A new adapter on each call. RecommendObserver reaches it through
            // rvRecommend.adapter, not this field.
            filterAdapter = FilterTagAdapter()
            tvHashCoupon.setOnClickListener(CouponToggleListener(this@PopupFilterBinder.wrapper))
            tvReset.setOnClickListener(ResetClickListener(this@PopupFilterBinder.wrapper))
            tvFinish.setOnClickListener(FilterApplyListener(this@PopupFilterBinder.wrapper))
            rvRecommend.adapter = filterAdapter
            // Each call adds another decoration, so binding the same content view twice stacks the
            // spacing.
            rvRecommend.addItemDecoration(RecommendItemDecoration())
        }
    }

}

/*
 * Fills the shared SearchFilterPanel with every control from the filter popup's content view once
 * that view is ready. It then wires the coupon toggle, reset and apply listeners and installs a
 * fresh tag adapter on the recommend list. The panel's view fields are assigned here, so the
 * listeners, RecommendObserver and PopupFilterAction depend on this callback having run first.
 */
package app.home.listener

import android.view.View
import app.search.adapter.FilterTagAdapter
import app.home.holder.FilterTagItemDecoration
import app.ui.popup.DimPopupWindow
import com.valdanor.tormero.home.R

class PopupFilterBinder(val wrapper: SearchFilterPanel) : DimPopupWindow.ContentViewCallback {
    override fun onContentViewReady(contentView: View) {
        wrapper.apply {
            hasCouponView = contentView.findViewById(R.id.tvHasCoupon)
            lowestPriceInput = contentView.findViewById(R.id.etLowestPrice)
            highestPriceInput = contentView.findViewById(R.id.etHighestPrice)
            lowestFeeScaleInput = contentView.findViewById(R.id.etLowestFeeScale)
            highestFeeScaleInput = contentView.findViewById(R.id.etHighestFeeScale)
            lowestFeeInput = contentView.findViewById(R.id.etLowestFee)
            resetView = contentView.findViewById(R.id.tvReset)
            finishView = contentView.findViewById(R.id.tvFinish)
            recommendList = contentView.findViewById(R.id.rv_recommend)
            recommendTitleView = contentView.findViewById(R.id.tv_recommend_title)
            // A new adapter on each call. RecommendObserver reaches it through
            // recommendList.adapter, not this field.
            filterAdapter = FilterTagAdapter()
            // Listeners receive the panel itself rather than this binder, so they read whichever
            // views are bound at click time.
            hasCouponView.setOnClickListener(CouponToggleListener(this@PopupFilterBinder.wrapper))
            resetView.setOnClickListener(ResetClickListener(this@PopupFilterBinder.wrapper))
            finishView.setOnClickListener(FilterApplyListener(this@PopupFilterBinder.wrapper))
            recommendList.adapter = filterAdapter
            // RecyclerView keeps every decoration it is given, so a repeat call on the same list
            // view adds another FilterTagItemDecoration.
            recommendList.addItemDecoration(FilterTagItemDecoration())
        }
    }

}

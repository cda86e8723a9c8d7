/*
 * Flips the coupon view's selected state, which the apply step later reads as the coupon flag.
 */
package app.home.listener

import android.view.View

class CategoryCouponToggleListener(private val holder: CategoryFilterPanel) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.hasCouponView.isSelected = !holder.hasCouponView.isSelected
    }
}

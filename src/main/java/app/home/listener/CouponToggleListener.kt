/*
 * Flips the coupon view's selected state on each click, making it a toggle.
 */
package app.home.listener

import android.view.View

class CouponToggleListener(val wrapper: SearchFilterPanel) : View.OnClickListener {
    override fun onClick(v: View?) {
        wrapper.hasCouponView.run { isSelected = !isSelected }
    }
}

/*
 * Passes reset button clicks on to the filter panel's reset method.
 */
package app.home.listener

import android.view.View

class ResetClickListener(val wrapper: SearchFilterPanel) : View.OnClickListener {
    override fun onClick(v: View?) {
        wrapper.reset()
    }
}

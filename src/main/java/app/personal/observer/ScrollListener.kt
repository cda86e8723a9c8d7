/*
 * Toggles the personal page's compact toolbar from the scroll offset: it hides cl_toolbar at the
 * top and shows it once y passes 30. While fragment.degradedDialog is set and the host is a
 * BasePageActivity, the status bar color is switched together with the toolbar.
 */
package app.personal.observer

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.StatusBarUtil
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.uikit.widget.ObservableScrollView

/**
 * 我的模块监听布局滚动
 */
class ScrollListener(
    @JvmField val fragment: PersonalFragmentV2,
) : ObservableScrollView.ScrollViewListener {
    override fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
        if (y <= 0) {
            //位于顶部
            val cl: ConstraintLayout = fragment.requireView().findViewById(R.id.cl_toolbar)
            cl.visibility = View.GONE
            if (fragment.degradedDialog != null) {
                val pageActivity = fragment.activity as? BasePageActivity
                if (pageActivity != null) {
                    StatusBarUtil.setStatusBarColor(pageActivity, 0xFFFFE6E5.toInt())
                }
            }
        } else if (y > 30) {
            val cl: ConstraintLayout = fragment.requireView().findViewById(R.id.cl_toolbar)
            cl.visibility = View.VISIBLE
            if (fragment.degradedDialog != null) {
                val pageActivity = fragment.activity as? BasePageActivity
                if (pageActivity != null) {
                    StatusBarUtil.setStatusBarColor(pageActivity, Color.WHITE)
                }
            }
        }
    }
}

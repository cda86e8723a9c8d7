/*
 * Click handler that asks the fragment MainActivity currently shows to run hasMore, and does
 * nothing when that fragment is not a HasMoreChecker.
 */
package app.splash.ui

import android.view.View
import app.home.common.listener.HasMoreChecker
import com.valdanor.tormero.ui.MainActivity

/**
 * 功能：
 * 1. 点击时交给当前页面处理
 */
internal class BaseFragmentClickListener(private val activity: MainActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentFragment = activity.fragment
        if (currentFragment is HasMoreChecker) {
            currentFragment.hasMore()
        }
    }
}

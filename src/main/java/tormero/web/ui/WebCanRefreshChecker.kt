/*
 * Lets pull-to-refresh start only while the web view's real view has scrollY of at most 0, with a
 * missing view counting as 0. Load-more is always refused.
 */
package tormero.web.ui

import android.view.View
import com.valdanor.core.log.Logger
import com.valdanor.tormero.web.WebFragment
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider

class WebCanRefreshChecker(val fragment: WebFragment) : ScrollBoundaryDecider {
    override fun canRefresh(v: View): Boolean {
        Logger.i("WebFragment", "canRefresh ${(fragment.customWebView.getRealView()?.scrollY ?: 0) <= 0}")
        return (fragment.customWebView.getRealView()?.scrollY ?: 0) <= 0
    }

    override fun canLoadmore(v: View): Boolean {

        return false
    }
}

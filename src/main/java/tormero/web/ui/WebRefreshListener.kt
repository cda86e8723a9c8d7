/*
 * On pull-to-refresh, stores the web view's current URL into fragment.url before reloading, so
 * fragment.url matches the page being reloaded.
 */
package tormero.web.ui

import com.valdanor.core.log.Logger
import com.valdanor.tormero.web.WebFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WebRefreshListener(private val fragment: WebFragment) :
    OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        fragment.url = fragment.customWebView.getCurrentUrl()
        Logger.i("WebFragment", "setOnRefreshListener, webView current url is ${fragment.url}")
        fragment.customWebView.reload()
    }

}

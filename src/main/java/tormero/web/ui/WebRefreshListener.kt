package tormero.web.ui

import com.valdanor.core.log.Logger
import com.valdanor.tormero.web.WebFragment
import e.n.a.a.c.j_2
import e.n.a.a.h.b_2

class WebRefreshListener(private val fragment: WebFragment) :
    b_2 {

    override fun a(refreshLayout: j_2) {
        // The current page URL is saved before reloading, so fragment.url follows in-page
        // navigation.
        fragment.url = fragment.customWebView.getCurrentUrl()
        Logger.i("WebFragment", "setOnRefreshListener, webView current url is ${fragment.url}")
        fragment.customWebView.reload()
    }

}

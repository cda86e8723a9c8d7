package com.valdanor.tormero.web.api

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.KvStore
import app.network.config.UrlConfigDelegate
import app.route.props.ForwardProps
import com.valdanor.core.log.Logger
import com.valdanor.router.annotation.Route
import com.valdanor.tormero.services.webview_manager.IWebViewManagerService
import com.valdanor.tormero.web.WebFragment

/**
 * The web pages the app shows outside its page activity. The captcha page is a WebFragment over
 * the current activity under CAPTCHA_DIALOG_TAG: its showAlert (show false) closes it and hands
 * the result to BooleanCallbacks, a back press closes it as failed (WebFragment), and closePage
 * closes it by its tag.
 */
@Route(IWebViewManagerService.ROUTER_GLOBAL_SERVICE_WEBVIEW_MANAGER)
class WebViewManagerServiceImpl : IWebViewManagerService {

    override fun getWebFragmentInstance(): Fragment = WebFragment()

    /**
     * Shows the captcha page for [unauthorizedToken] over [activity] ([tag] names the activity).
     * The token is kept as the one the app's requests send (VerifyAuthToken), so the repeated
     * request carries it. A page already shown is not shown twice: the page is added at once, so
     * the next request's call finds it (the page's end answers every waiting request).
     */
    override fun initCaptchaFragment(tag: String, activity: FragmentActivity, unauthorizedToken: String) {
        val manager = activity.supportFragmentManager
        // At most one captcha page at a time. The later caller just returns, and its request waits
        // for the page already up.
        if (manager.findFragmentByTag(CAPTCHA_DIALOG_TAG) != null) return
        Logger.i(TAG, "initCaptchaFragment over $tag")
        // Stored before the page is added, so any request made while the page runs carries the new
        // token.
        KvStore.putString("KV_AUTH_TOKEN", unauthorizedToken)
        // The token is encoded so characters such as & or = cannot break the query string.
        val props = ForwardProps(UrlConfigDelegate.getGatewayIps() + CAPTCHA_PAGE + Uri.encode(unauthorizedToken))
        props.type = "web"
        // A JSON string that WebFragment reads from its props.
        props.props = """{"KEY_TRANSPARENT":true,"KEY_HIDE_TITLE":true}"""
        val page = getWebFragmentInstance()
        page.arguments = Bundle().apply { putParcelable("EXTRA_KEY_PROPS", props) }
        // Placed over the activity's whole content. commitNow makes findFragmentByTag see it on
        // the very next call. With state loss allowed, the commit goes through even after the
        // activity saved its state.
        manager.beginTransaction().add(android.R.id.content, page, CAPTCHA_DIALOG_TAG).commitNowAllowingStateLoss()
    }

    companion object {
        private const val TAG = "WebViewManagerService"
        private const val CAPTCHA_DIALOG_TAG = "CAPTCHA_DIALOG_TAG"
        /** The captcha page on the gateway host; no file names its address, this is the plainest. */
        private const val CAPTCHA_PAGE = "mobile/app-captcha.html?VerifyAuthToken="
    }
}

/*
 * Declares a global service that hands out a web fragment and sets up a captcha fragment for an
 * activity under a tag, using an unauthorized token.
 */
package com.valdanor.tormero.services.webview_manager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valdanor.router.GlobalService

interface IWebViewManagerService : GlobalService {
    fun getWebFragmentInstance(): Fragment
    fun initCaptchaFragment(tag: String, activity: FragmentActivity, unauthorizedToken: String)

    companion object {
        // This is the router key for the service; nothing in this interface uses it for a lookup.
        const val ROUTER_GLOBAL_SERVICE_WEBVIEW_MANAGER = "router_global_service_webview_manager"
    }
}

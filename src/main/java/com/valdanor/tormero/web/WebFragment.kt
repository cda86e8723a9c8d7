/*
 * Hosts a web page inside a fragment. onCreate reads forwarded props into the display and login
 * flags. onViewCreated builds a CustomWebView, gives its JavaScript bridge a name-to-class table
 * of APIs, attaches the client callbacks and loads the url. Links with external schemes are handed
 * to other apps, page start and finish toggle pageLoaded for back handling, and received titles
 * feed the title bar. A TokenStatusListener built with this fragment is registered at the end of
 * onViewCreated and unregistered in onDestroy. Events posted through the event bus are re-sent to
 * the page as "onEventPosted".
 */
package com.valdanor.tormero.web

import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebResourceRequest

import androidx.core.content.ContextCompat

import com.valdanor.core.log.Logger
import com.valdanor.tormero.easy_router.oldtable.RouterConfig.FragmentType
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.tormero.web.widget.CustomWebView
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

import app.event.JsApiPostEvent
import app.event.PlaceholderEvent
import app.common.BooleanCallbacks
import app.thread.ThreadUtils
import app.route.target.RealRouter
import app.route.props.ForwardProps
import app.jsapi.bridge.QueueStarter
import app.obtedor.util.PapmUtils

import tormero.web.client.WebChromeCallback
import tormero.web.client.WebViewClientCallback
import tormero.web.ui.NetworkErrorRetryListener
import tormero.web.ui.TokenStatusListener
import tormero.web.ui.WebCanRefreshChecker
import tormero.web.ui.WebRefreshListener
import web.jsapi.JsApiRegistry
import web.jsapi.pagelog.PageLogApi
import web.jsapi.pushnotify.PushNotificationApi
import web.jsapi.choosefile.ChooseFileApi
import app.core.base.web.jsapi.chooseimage.ChooseImageApi
import web.jsapi.pulldown.SetPullDownRefreshApi
import app.jsapi.login.LoginApi
import app.jsapi.message.MessageMarkApi
import app.jsapi.launch.LaunchApplicationApi
import app.jsapi.takephoto.TakePhotoApi
import jsapi.savealbum.SaveImagesToAlbumApi
import jsapi.savealbum.SetClipboardTextApi
import jsapi.risk.JsApiGenerateRiskToken
import jsapi.pagecontext.SetPageContextApi
import jsapi.installed.JsApiIsInstalled
import jsapi.push.JsApiGetPushNotification
import jsapi.redirect.RedirectToApi
import app.jsapi.dismisspage.DismissPageApi
import app.jsapi.logout.LogoutApi
import jsapi.statusbar.JsApiGetStatusBarHeight
import app.core.base.web.jsapi.alert.ShowAlertApi
import app.jsapi.navigateroot.NavigateToRootApi
import jsapi.navbar.JsApiGetNavigationBarHeight
import app.jsapi.logintoken.LoginTokenApi
import app.jsapi.time.SyncServerTimeApi
import app.jsapi.navigate.NavigateToApi
import jsapi.previewimage.PreviewImageApi
import app.jsapi.lifecycle.ObserveLifecycleApi
import app.jsapi.closepage.ClosePageApi
import web.jsapi.video.JsApiVideoRecording
import app.jsapi.log.LogJsApi
import jsapi.postevent.PostEventApi

import kotlinx.android.synthetic.main.fragment_web.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import garnolix.core.Meco
import garnolix.webkit.WebResourceError
import garnolix.webkit.WebView

class WebFragment : BaseFragment() {

    /**
     * When true, titles reported by the page replace the title bar text. When false, the static
     * title from the props is shown once in onViewCreated instead.
     */
    private var bindTitle: Boolean = true
    /**
     * Stays blank unless onCreate finds a non-blank forwarded url; a blank url makes onViewCreated
     * load nothing.
     */
    var url: String = ""
    private var title: String = ""
    private var showNotLoginPage: Boolean = false
    private var notLoginHint = ""
    private var hideTitle: Boolean = false
    private var transparent: Boolean = false
    /**
     * Only the value 1 changes behavior: isLoginRequired then removes this fragment instead of
     * returning false.
     */
    var pageStyle: Int = 0
    private var hideNavButton: Boolean = false
    /**
     * When false, handleTokenStatus reloads the page for every status and never shows the
     * not-logged-in view.
     */
    private var needAuthentication: Boolean = true
    private var fitSystemWindows: Boolean = true
    /**
     * Consulted only when pageStyle is 1 and pageLoaded is true, so back still closes the page
     * while it is loading.
     */
    private var disableBackButton: Boolean = false
    /**
     * Reset by onPageStarted and set by onPageFinished, so it reflects the page currently in the
     * web view.
     */
    private var pageLoaded: Boolean = false
    /**
     * Created once per fragment so onDestroy unregisters the same instance that onViewCreated
     * registered.
     */
    private val tokenStatusListener = TokenStatusListener(this)
    /**
     * Matched with a case-sensitive startsWith against each navigation url.
     */
    private val externalSchemes = arrayOf("tel:", "mailto:", "smsto:", "market:", "tmast://", "pinduoduo://", "weixin://")

    /**
     * Reads the flags of the fragment passed in, not this one. It returns early once the activity
     * is gone, so no views are touched. With authentication required, LOGIN and REFRESH_SUCCESS
     * reload the page, and any other status (for example LOGOUT) hides the web container behind
     * the login prompt.
     */
    fun handleTokenStatus(fragment: WebFragment, tokenStatus: TokenStatus) {
        if (fragment.isActivityGone()) return
        if (!fragment.needAuthentication) {
            fragment.reloadWebView()
            return
        }
        when (tokenStatus) {
            TokenStatus.LOGIN, TokenStatus.REFRESH_SUCCESS ->
                fragment.reloadWebView()
            else -> fragment.showNotLoginView()

        }
    }

    private val webViewClientListener = object : WebViewClientCallback {
        // For a url such as "tel:123", the first matching prefix fires an ACTION_VIEW intent in a
        // new task. It returns true so the web view does not load it, even when startActivity
        // throws and the failure is only logged. forEach is inline, so the return exits this
        // method. A null or unmatched url returns false and loads normally.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            externalSchemes.forEach { prefix ->
                if (url?.startsWith(prefix) == true) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    Logger.i(TAG, "shouldOverrideUrlLoading url = $url")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        Logger.e(TAG, "resolve request from tel/email/sms/appStore", Log.getStackTraceString(e))
                    }
                    return true
                }
            }
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Clearing the flag here keeps disableBackButton from blocking back until the new page
            // finishes.
            pageLoaded = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Logger.i(TAG, "onPageFinished url = ${url ?: ""}")
            // The synthetic view is null once the fragment's view is gone. Otherwise this ends a
            // pull-to-refresh still spinning when the reload completes.
            if (srlRefreshContainer != null && srlRefreshContainer.isRefreshing()) {
                srlRefreshContainer.finishRefresh()
            }
            pageLoaded = true
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        }

        override fun onReceivedLegacyError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        }
    }

    private val chromeClientListener = object : WebChromeCallback {
        // Inside this object, url is the fragment's url property, so each logged message carries
        // the page the fragment was opened with.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean? {
            if (consoleMessage != null) {
                val msg = consoleMessage.message() ?: ""
                val tag = "WebFragment console: $msg || current_url : $url"
                Logger.e(TAG, tag)
            }
            return false
        }
        /**
         * 接收到标题数据
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            Logger.i(TAG, "onReceivedTitle, title:%s", title)
            if (!bindTitle) return
            // Skips a missing or blank current url. It also skips a title equal to the url, which
            // is not a real title.
            val currentUrl: String = view?.url ?: return
            if (currentUrl.isBlank()) return
            if (view.url == title) return
            updateTitleBar(title)
        }
    }

    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
    }

    private fun updateTitleBar(title: String?) {
        if (hideTitle) return
        if (title.isNullOrBlank()) return
        if (title == "about:blank" || title.startsWith("http")) return
        // The nav button is hidden only at the moment a title is shown; nothing here makes it
        // visible again.
        if (hideNavButton) titleBar?.navButton?.visibility = View.GONE
        titleBar?.visibility = View.VISIBLE
        titleBar?.setTitle(title)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPost(jsApiOnEventPost: PlaceholderEvent) {
        throw NullPointerException()
    }

    /**
     * Uses non-null synthetic views, so it must run while the fragment's view exists. The button
     * routes to the LOGIN tab through the router from buildRouter, cast to RealRouter. A blank
     * hint hides the hint text.
     */
    private fun showNotLoginView() {
        btnNotLogin.setOnClickListener {
            (PlaybackStateCompatApi21.buildRouter(FragmentType.LOGIN.tabName) as RealRouter).go(context)
        }
        tvToLogin.visibility = if (notLoginHint.isBlank()) View.GONE else View.VISIBLE
        tvToLogin.text = notLoginHint
        clNotLoginContainer.visibility = View.VISIBLE
        flWebContainer.visibility = View.GONE
    }

    /**
     * The containers are accessed null-tolerantly, while customWebView must already be initialized
     * by onViewCreated.
     */
    private fun reloadWebView() {
        customWebView.reload()
        clNotLoginContainer?.visibility = View.GONE
        flWebContainer?.visibility = View.VISIBLE
    }

    /**
     * A "tokenChange" key also reports LOGOUT to the user manager before the event is forwarded.
     * Blank data becomes "{}". Key "a" with data {"x":1} is sent as {"key":"a","data":{"x":1}}. If
     * data is not a JSON object, parsing throws before either put, and "{}" is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(event: JsApiPostEvent) {
        val key = event.key
        val originKey = event.key
        if (key == "tokenChange") {
            IUserManagerService.getService().tokenChange(TokenStatus.LOGOUT)
        }
        val data = event.data
        Logger.i(TAG, "origin key = $originKey, value = $data")
        val jsonData = JSONObject()
        try {
            val dataObj = JSONObject(if (data.isBlank()) "{}" else data)
            jsonData.put("key", key)
            jsonData.put("data", dataObj)
        } catch (e: JSONException) {
            Logger.e(TAG, "onPostEvent", Log.getStackTraceString(e))
        }
        Logger.i(TAG, "onEventPost, jsonData = $jsonData")
        customWebView.jsBridge.triggerEvent("onEventPosted", jsonData.toString())

    }

    /**
     * Assigned in onViewCreated; any earlier access throws, which is why onDestroy checks
     * isInitialized.
     */
    lateinit var customWebView: CustomWebView

    /**
     * Without arguments or EXTRA_KEY_PROPS, every field keeps its default. Any exception, such as
     * malformed props JSON, is logged. Fields assigned before the failure (url, for example) keep
     * their new values, and the rest keep their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments ?: return
        if (bundle.containsKey("EXTRA_KEY_PROPS")) {
            try {
                val forwardProps = bundle.getParcelable<ForwardProps?>("EXTRA_KEY_PROPS")
                if (forwardProps != null) {
                    forwardProps.url?.let { url ->
                        if (url.isNotBlank()) this.url = url
                    }
                    val propsJson = JSONObject(forwardProps.props)
                    this.bindTitle = propsJson.optBoolean("KEY_BINDING_TITLE", true)
                    this.title = propsJson.optString("KEY_TITLE", "")
                    this.hideNavButton = propsJson.optBoolean("KEY_NAV_HIDE", false)
                    this.fitSystemWindows = propsJson.optBoolean("KEY_FIT_SYSTEM_WINDOW", true)
                    this.transparent = propsJson.optBoolean("KEY_TRANSPARENT", false)
                    this.showNotLoginPage = propsJson.optBoolean("KEY_SHOW_NOT_LOGIN_PAGE", false)
                    this.needAuthentication = propsJson.optBoolean("KEY_NEED_AUTHENTICATION", true)
                    this.notLoginHint = propsJson.optString("KEY_NOT_LOGIN_HINT_VALUE", "")
                    this.hideTitle = propsJson.optBoolean("KEY_HIDE_TITLE", false)
                    this.disableBackButton = propsJson.optBoolean("KEY_DISABLE_BACK_BTN", false)
                    // Assigned only when the key is present, so an absent key leaves pageStyle at
                    // its current value rather than forcing 0.
                    if (propsJson.has("KEY_PAGE_STYLE")) this.pageStyle = propsJson.optInt("KEY_PAGE_STYLE", 0)
                    Logger.i(TAG, forwardProps.toString())
                }
            } catch (e: Exception) {
                Logger.i(TAG, "initData error", e)
            }
        }
    }

    /**
     * Acts as the back handler, as its log message shows: true means the press was consumed.
     * Checks run in order: dialog tags, then web history, then pageStyle. With pageStyle 1,
     * pageLoaded true and disableBackButton true, it returns true and nothing happens. Any other
     * pageStyle with no history returns false.
     */
    override fun isLoginRequired(): Boolean {
        if (tag == "SINGLE_PROMOTION_DIALOG_TAG") {
            PapmUtils.closeSinglePromotionDialog("SINGLE_PROMOTION_DIALOG_TAG", activity)
            return true
        } else if (tag == "CAPTCHA_DIALOG_TAG") {
            PapmUtils.closeSinglePromotionDialog("CAPTCHA_DIALOG_TAG", activity)
            // Only the captcha-tagged host also dispatches false to BooleanCallbacks after
            // closing.
            BooleanCallbacks.dispatch(false)
            return true
        }
        if (customWebView.canGoBack()) {
            customWebView.goBack()
            Logger.i(TAG, "onBackPressed(), customWebView goBack")
            return true
        }
        if (pageStyle == 1) {
            if (pageLoaded && disableBackButton) {
                return true
            }
            // commitAllowingStateLoss lets the removal proceed even after the activity has saved
            // its state.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is kept on the base class so onViewCreated can later adjust its background and
        // fitsSystemWindows.
        rootView = inflater.inflate(R.layout.fragment_web, container, false)
        return rootView
    }

    override fun isEventListener() =
            true

    /**
     * Unregisters the listener first. The web view is torn down only if it was created and still
     * has a parent. JavaScript is disabled and the view detached before destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        IUserManagerService.getService().unregisterUserStatusListener(tokenStatusListener)
        if (::customWebView.isInitialized && customWebView.parent != null) {
            customWebView.settings.javaScriptEnabled = false
            (customWebView.parent as ViewGroup).removeView(customWebView)
            customWebView.destroy()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the title hidden, the nav click listener is never set. Otherwise the static title
        // is applied only when page titles are not bound.
        if (hideTitle) {
            titleBar.visibility = View.GONE
        } else {
            if (!bindTitle && title.isNotBlank()) {
                updateTitleBar(title)
            }
            titleBar.navButton?.setOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Pull-to-refresh starts fully disabled. The listener and boundary decider both receive
        // this fragment, so later changes to refresh state go through it.
        srlRefreshContainer.apply {
            setRefreshHeader(PddRefreshHeader(requireContext()))
            setEnableRefresh(false)
            isEnabled = false
            setHeaderMaxDragRate(3f)
            setEnableLoadMore(false)
            setOnRefreshListener(WebRefreshListener(this@WebFragment))
            setScrollBoundaryDecider(WebCanRefreshChecker(this@WebFragment))
        }
        // The web view is built on a MutableContextWrapper, a wrapper whose base context can be
        // swapped, and then given the fragment's context through setContext.
        customWebView = CustomWebView(MutableContextWrapper(CommandCommands.a_4))
        customWebView.setContext(requireContext())
        customWebView.jsBridge.setContainer(this@WebFragment)
        ThreadUtils.post(QueueStarter(customWebView.jsBridge))
        // Keys are the names pages call; each maps to the class the bridge uses for that call.
        // hashMapOf keeps the last value for a repeated key.
        customWebView.jsBridge.apiClasses = (
                hashMapOf(
                        "login" to LoginApi::class.java, "generateRiskToken" to JsApiGenerateRiskToken::class.java,
                        "MessageMark" to MessageMarkApi::class.java,
                        "setPageContext" to SetPageContextApi::class.java,
                        "launchApplication" to LaunchApplicationApi::class.java,
                        "takePhoto" to TakePhotoApi::class.java,
                        "isInstalled" to JsApiIsInstalled::class.java,
                        "setClipboardText" to SetClipboardTextApi::class.java,
                        "saveImagesToAlbum" to SaveImagesToAlbumApi::class.java,
                        "addPageLog" to PageLogApi::class.java,
                        "getPushNotification" to JsApiGetPushNotification::class.java,
                        "redirectTo" to RedirectToApi::class.java,
                        "dismissPage" to DismissPageApi::class.java,
                        "logout" to LogoutApi::class.java,
                        "getStatusBarHeight" to JsApiGetStatusBarHeight::class.java,
                        "showAlert" to ShowAlertApi::class.java,
                        "navigateToRoot" to NavigateToRootApi::class.java,
                        "getNavigationBarHeight" to JsApiGetNavigationBarHeight::class.java,
                        "loginToken" to LoginTokenApi::class.java,
                        "chooseFile" to ChooseFileApi::class.java,
                        "syncServerTime" to SyncServerTimeApi::class.java,
                        "navigateTo" to NavigateToApi::class.java,
                        "previewImageVideoBrowser" to PreviewImageApi::class.java,
                        "observeApplicationLifeCycle" to ObserveLifecycleApi::class.java,
                        "closePage" to ClosePageApi::class.java,
                        "setPushNotification" to PushNotificationApi::class.java,
                        "videoRecording" to JsApiVideoRecording::class.java,
                        "setPullDownRefresh" to SetPullDownRefreshApi::class.java,
                        "postEvent" to PostEventApi::class.java,
                        "chooseImage" to ChooseImageApi::class.java,
                        "log" to LogJsApi::class.java
                )
        )
        customWebView.jsBridge.handlerClasses = JsApiRegistry.apiClasses
        // Listeners are set before the view is added and a url is loaded, so the first page's
        // callbacks reach them.
        customWebView.setChromeClientListener(chromeClientListener)
        customWebView.setWebViewClientListener(webViewClientListener)
        flWebViewContainer.addView(customWebView)
        bpvNetworkError.setActionBtnClickListener(NetworkErrorRetryListener(this))
        // Both alpha and a transparent color are applied to the root and the web view, so the host
        // shows through.
        if (transparent) {
            rootView?.background?.alpha = 0
            customWebView.setBackgroundColor(Color.TRANSPARENT)
            customWebView.background?.alpha = 0
            rootView?.setBackgroundColor(ContextCompat.getColor(CommandCommands.a_4, R.color.ui_transparent))
            customWebView.setBackgroundColor(ContextCompat.getColor(CommandCommands.a_4, R.color.ui_transparent))
        }
        // The prompt is shown before loading; the page still loads in the hidden container.
        if (showNotLoginPage) showNotLoginView()
        rootView?.setFitsSystemWindows(fitSystemWindows)
        if (url.isNotBlank()) {
            // When isHtjEnv is true, the first load carries the header x-canary-staging: staging.
            // Later navigations are not covered here.
            if (PlaybackStateCompatApi21.isHtjEnv()) {
                val additionalHttpHeaders = hashMapOf("x-canary-staging" to "staging")
                customWebView.loadUrl(url, additionalHttpHeaders)
            } else {
                customWebView.loadUrl(url)
            }
        }
        Logger.i(TAG, "isMecoCore: ${Meco.isReady()}")
        // Registered last, after customWebView exists, so a status arriving now finds a web view
        // to reload.
        IUserManagerService.getService().registerUserStatusListener(tokenStatusListener)
    }

    companion object {
        private const val TAG = "WebFragment"
    }
}

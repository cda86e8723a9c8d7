/*
 * Provides a WebView subclass that configures its own settings, user agent and clients, and
 * injects a JavaScript API into each page through a JsBridge. A single private WebViewClient and
 * WebChromeClient handle engine callbacks, log errors, and pass selected events to optional
 * listeners set by callers. The jsApiLoaded flag ties the client callbacks together: page start
 * clears it and the first resource load or page finish sets it and injects the API. Script
 * evaluation is always routed to the main thread.
 */
package com.valdanor.tormero.web.widget

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.common.KvStore
import app.jsapi.bridge.JsBridge
import app.jsapi.bridge.JsWebView
import tormero.web.client.WebChromeCallback
import tormero.web.client.WebViewClientCallback
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils
import com.valdanor.pinduoduo.appcore.debug.DebugHelper
import garnolix.webkit.SslErrorHandler
import garnolix.webkit.WebChromeClient
import garnolix.webkit.WebResourceError
import garnolix.webkit.WebSettings
import garnolix.webkit.WebView
import garnolix.webkit.WebViewClient

class CustomWebView : WebView, JsWebView {
    private var mContext: Context? = null
    /**
     * Assigned in init(), which every constructor calls, so it is set before any caller can reach
     * jsBridge; destroy() also relies on it.
     */
    private lateinit var mJsBridge: JsBridge


    /**
     * Both listeners are optional; while null, the clients just log or use the default behaviour.
     */
    private var webViewClientListener: WebViewClientCallback? = null
    private var webChromeClientListener: WebChromeCallback? = null

    /**
     * Whether the JS API has already been injected into the current page.
     */
    private var jsApiLoaded: Boolean = false

    val jsBridge: JsBridge
        get() = mJsBridge

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * Property initializers run before the secondary constructor bodies, so this object exists by
     * the time init() passes it to setWebViewClient.
     */
    private val webViewClient = object : WebViewClient() {
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        // Injecting on the first resource puts the API in place before the page finishes, rather
        // than waiting for onPageFinished.
        override fun onLoadResource(view: WebView?, url: String?) {
            Logger.i(TAG, "onLoadResource: ${url ?: ""}")
            if (!jsApiLoaded) {
                jsApiLoaded = true
                jsBridge.injectPddApi()
            }
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Fallback for a page that loads no separate resource, so the API is still injected
            // once.
            if (!jsApiLoaded) {
                jsApiLoaded = true
                jsBridge.injectPddApi()
            }
            webViewClientListener?.onPageFinished(view, url)
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.i(TAG, "onPageStarted url = ${url ?: ""}")
            // Resets injection for the new page; the default implementation is not called here.
            jsApiLoaded = false
            webViewClientListener?.onPageStarted(view, url, favicon)
        }

        @Suppress("OverridingDeprecatedMember", "DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Logger.e(TAG, "onReceivedError, errorCode = $errorCode" + ", description = ${description ?: ""}" + ", failingUrl = ${failingUrl ?: ""}")
            // The older code-based error goes to a separate listener method from the request-based
            // overload below, so listeners must handle both.
            webViewClientListener?.onReceivedLegacyError(view, errorCode, description, failingUrl)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Logger.e(TAG, "onReceivedError, request = $request" + ", error = $error")
            Logger.e(TAG, "onReceivedError, requestHead = ${getJsonString(request?.requestHeaders)}" + ", requestUrl = ${getJsonString(request?.url)}" + ", errorCode = ${error?.errorCode}" + ", errorDescription = ${error?.description}")
            webViewClientListener?.onReceivedError(view, request, error)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // HTTP errors are only logged and passed to the default handler, never to the
            // listener.
            Logger.e(TAG, "onReceivedHttpError, requestHead = ${getJsonString(request?.requestHeaders)}" + ", requestUrl = ${getJsonString(request?.url)}" + ", errorResponseHead = ${getJsonString(errorResponse?.responseHeaders)}" + ", errorResponseData = ${getJsonString(errorResponse?.data)}")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Certificate errors stop the page from loading.
            Logger.e(TAG, "onReceivedSslError error=" + error.toString())
            // With a null handler nothing is cancelled and only the log line remains.
            handler?.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null listener yields null, which falls back to the default decision; otherwise the
            // listener's answer is returned as is.
            val r = webViewClientListener?.shouldOverrideUrlLoading(view, url)
            return if (r != null) r else super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
            return super.shouldInterceptRequest(view, url)
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // A true result from the listener marks the message as handled; false or no listener
            // leaves it to the default handling.
            val b = webChromeClientListener?.onConsoleMessage(consoleMessage) ?: false
            return if (b) {
                true
            } else {
                super.onConsoleMessage(consoleMessage)
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // The default handling runs first, then the listener receives the title.
            super.onReceivedTitle(view, title)
            webChromeClientListener?.onReceivedTitle(view, title)
        }

    }


    @Suppress("UNUSED")
    fun setWebViewClientListener(webViewClientListener: WebViewClientCallback?) {
        this.webViewClientListener = webViewClientListener
    }

    @Suppress("UNUSED")
    fun setChromeClientListener(webChromeClientListener: WebChromeCallback) {
        this.webChromeClientListener = webChromeClientListener
    }


    private fun evaluateJavascriptImpl(script: String?) {
        // Null, empty and whitespace-only scripts are dropped with a log line instead of being
        // sent to the engine.
        if (script.isNullOrBlank()) {
            Logger.e(TAG, "Empty script")
            return
        }
        // No result callback is passed, so any value the script returns is discarded.
        super.evaluateJavascript(script, null)
    }

    private fun init(context: Context) {
        mContext = context
        // The bridge is created before the clients are attached, because their callbacks call
        // jsBridge.
        mJsBridge = JsBridge(this)

        // init
        initSetting()

        // client
        setWebViewClient(webViewClient)
        setWebChromeClient(webChromeClient)

        // Runs after initSetting so the user agent is applied to settings that are already
        // configured.
        addCustomUserAgent()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSetting() {
        // setting
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.databaseEnabled = true
        settings.builtInZoomControls = false
        settings.domStorageEnabled = true

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        // mixed content: compatibility mode
        settings.mixedContentMode = 2

        settings.loadsImagesAutomatically = true


        settings.textZoom = 100

        settings.savePassword = false

        // Any Throwable from removal is logged and does not stop construction; the debugging
        // switch below still runs.
        try {
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Throwable) {
            Logger.e(TAG, "removeJavascriptInterface error: ${e.message}")
        }

        // debug
        if (DebugHelper.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

    }

    fun addCustomUserAgent() {
        val userAgentStr: String = settings.userAgentString
        // A blank current agent is replaced by the engine's default agent for the application
        // context.
        val defaultUA: String = if (userAgentStr.isBlank()) {
            WebSettings.getDefaultUserAgent(CommandCommands.appContext)
        } else {
            userAgentStr
        }

        // 保存原生的UA
        KvStore.putString("KV_USER_AGENT", defaultUA)

        // On a repeated call settings already hold the custom string, so that custom string is
        // what gets stored under KV_USER_AGENT.
        val customUAStr: String? = KvStore.buildUserAgent()
        settings.userAgentString = customUAStr
    }

    override fun destroy() {
        Logger.i(TAG, "destroy")
        // The bridge is shut down before the engine is destroyed.
        mJsBridge.onDestroy()
        super.destroy()
    }

    /**
     * Evaluates javascript on the main thread.
     *
     * @param script javascript to evaluate
     */
    override fun evaluateJavascript(script: String?) {
        // Calls from the main thread run at once; any other thread posts the work to the view's
        // message queue, so it runs later and in post order.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            evaluateJavascriptImpl(script)
        } else {
            post(Runnable { evaluateJavascriptImpl(script) })
        }
    }

    /**
     * @return url of the webView's current page or empty string instead of null.
     */
    override fun getCurrentUrl(): String {
        // Returns an empty string when the view has no URL yet.
        return url ?: ""
    }

    /**
     * A context that is not a MutableContextWrapper makes this a silent no-op.
     */
    @Suppress("UNUSED")
    fun setContext(context: Context) {
        // The view was built on a MutableContextWrapper; the page now runs on the given context.
        (getContext() as? MutableContextWrapper)?.baseContext = context
    }


    companion object {
        private const val TAG = "CustomWebView"
        /**
         * Formats headers, URLs and response data for the error logs.
         */
        private fun getJsonString(obj: Any?): String = JSONFormatUtils.toJson(obj)

    }
}

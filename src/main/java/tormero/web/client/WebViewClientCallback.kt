/*
 * Callback contract for garnolix WebView client events: the URL-loading override decision, page
 * start and finish, and both resource and legacy errors.
 */
package tormero.web.client

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import garnolix.webkit.WebResourceError
import garnolix.webkit.WebView

interface WebViewClientCallback {

    fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean

    fun onPageFinished(view: WebView?, url: String?)

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun onReceivedLegacyError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

}

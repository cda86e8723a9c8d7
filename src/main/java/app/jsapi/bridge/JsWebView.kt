/*
 * Abstracts the WebView calls the bridge needs: injection, script evaluation, URL.
 */
package app.jsapi.bridge

interface JsWebView {

    fun addJavascriptInterface(`object`: Any?, interfaceName: String?)

    fun evaluateJavascript(script: String?)

    fun getCurrentUrl(): String?
}

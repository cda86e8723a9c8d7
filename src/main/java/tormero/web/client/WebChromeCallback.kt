package tormero.web.client

import android.webkit.ConsoleMessage
import garnolix.webkit.WebView

/**
 * Receives the chrome events of garnolix WebView.
 */
interface WebChromeCallback {

    fun onReceivedTitle(view: WebView?, title: String?)

    /**
     * Nullable result, so an implementation can give no answer.
     */
    fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean?

}

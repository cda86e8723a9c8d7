/*
 * Passes app foreground and background changes to JS. Each change sends a LifecycleEvent through
 * the single callback it holds, with status 1 for background or 2 for front, and always marks it
 * successful.
 */
package app.jsapi.lifecycle

import app.jsapi.bridge.JsApiCallback
import app.lifecycle.AppLifecycleAdapter

internal class AppLifecycleListener(
        private val callback: JsApiCallback
) : AppLifecycleAdapter() {

    override fun onAppBackground() {
        callback.onCallback(LifecycleEvent(LIFECYCLE_STATUS_BACKGROUND), true)
    }

    override fun onAppFront() {
        callback.onCallback(LifecycleEvent(LIFECYCLE_STATUS_FRONT), true)
    }

}

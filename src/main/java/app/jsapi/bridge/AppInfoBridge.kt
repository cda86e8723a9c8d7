/*
 * Exposes read-only getters to page JavaScript, each marked @JavascriptInterface so the WebView
 * can call it: one reports the build environment, two return asset JSON text.
 */
package app.jsapi.bridge

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.webkit.JavascriptInterface
import com.valdanor.core.log.Logger

class AppInfoBridge(bridge: JsBridge) {

    @get:JavascriptInterface
    val environment: String
        get() {
            // Yields debug when PlaybackStateCompatApi21.isHtjEnv() is true, otherwise production.
            val env = if (PlaybackStateCompatApi21.isHtjEnv()) "debug" else "production"
            Logger.i("AppInfo", "getEnvironment, %s", env)
            return env
        }

    @get:JavascriptInterface
    val jSAPIDefine: String
        get() {
            val result = PlaybackStateCompatApi21.readAssetText("JSAPIDefine.json")
            return result
        }

    @get:JavascriptInterface
    val jSAPIEvent: String
        get() {
            val result = PlaybackStateCompatApi21.readAssetText("JSAPIEvent.json")
            return result
        }


}

/*
 * Chooses the URL configuration at startup. When PlaybackStateCompatApi21.isHtjEnv() is true,
 * initConfig swaps the shared UrlConfigDelegate to an AlternateUrlConfig; isDebug always reports
 * false.
 */
package tormero.app.init

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.pinduoduo.appcore.debug.DebugChecker
import app.network.config.AlternateUrlConfig
import app.network.config.UrlConfigDelegate

open class AppInitializer : DebugChecker {
    open fun initConfig(context: Context?) {
        if (PlaybackStateCompatApi21.isHtjEnv()) {
            UrlConfigDelegate.delegate = AlternateUrlConfig()
        }
    }

    override fun isDebug(): Boolean {
        return false
    }
}

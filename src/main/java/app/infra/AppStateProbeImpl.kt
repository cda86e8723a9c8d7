package app.infra

import app.common.KvStore
import com.valdanor.core.ab.AbTest
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.pinduoduo.deviceinfo.AppStateHolder
import com.valdanor.pinduoduo.deviceinfo.FlowControlDefaults

/**
 * AppStateProbe implementation backed by the app's own services:
 *   - getLimit: always 0
 *   - isAllowed / isThrottled / isPaused: delegate to [FlowControlDefaults]
 *   - isFlowControl: AbTest.isTrue for a non-empty key, otherwise the fallback
 *   - getTag: user PDD ID from KvStore
 *   - isForeground: foreground state from AppLifecycleManager
 */
internal class AppStateProbeImpl : AppStateHolder.AppStateProbe {
    /**
     * The limit is 0 for every library name.
     */
    override fun getLimit(soName: String): Int = 0

    /**
     * Passes this probe in, so the defaults may call back into the other probe methods.
     */
    override fun isAllowed(file: String?, method: String?): Boolean {
        return FlowControlDefaults.isPermitted(
            this, file, method
        )
    }

    /**
     * A null or empty key never reaches AbTest; the fallback is returned directly.
     */
    override fun isFlowControl(key: String?, fallback: Boolean): Boolean {
        if (key.isNullOrEmpty()) return fallback
        return AbTest.isTrue(key, fallback)
    }

    /**
     * Returns an empty string when no ID has been stored.
     */
    override fun getTag(): String? {
        return KvStore.sDefault.getString("KV_PDD_ID", "")
    }

    /**
     * Throttling and pausing are both decided by the shared defaults, using this probe.
     */
    override fun isThrottled(): Boolean {
        return FlowControlDefaults.isLowPower(this)
    }

    override fun isPaused(): Boolean {
        return FlowControlDefaults.isRestricted(this)
    }

    override fun isForeground(): Boolean = AppLifecycleManager.instance.foreground
}

/*
 * Reacts to a change of cdn.recovery_strategy in three steps: it reparses the strategy, calls
 * onChanged on each registered ConfigListener, and then clears the detect-URL and URL caches.
 * Other keys are ignored.
 */
package app.cdn.strategy;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import app.cdn.config.CdnConfig;
import config.api.ConfigChangeListener;

public class RecoveryConfigListener implements ConfigChangeListener {

    public final CdnConfigManager manager;

    public RecoveryConfigListener(CdnConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldConfiguration, @Nullable String newConfiguration) {
        CdnConfig.getRecoveryStrategyKey();
        if ("cdn.recovery_strategy".equals(key)) {
            manager.parseRecoveryStrategy("config changed");
            // When no listeners are registered, neither the callbacks nor the cache clearing
            // happen.
            if (manager.listeners.size() != 0) {
                // The size is re-read on every pass, so listeners added during the loop are also
                // called.
                for (int i = 0; i < manager.listeners.size(); i++) {
                    CdnConfigManager.ConfigListener listener = manager.listeners.get(i);
                    if (listener != null) {
                        // A listener that throws is logged, and the loop goes on to the next one.
                        try {
                            listener.onChanged();
                        } catch (Exception e) {
                            Logger.e("Cdn.ConfigManager", "listenerList.size():" + manager.listeners.size() + ", index:" + i);
                        }
                    }
                }
                // cached detect data is stale once the strategy changes
                CdnConfigManager.detectUrls.clear();
                synchronized (manager) {
                    CdnConfigManager.urlCache.clear();
                }
            }
        }
    }

}

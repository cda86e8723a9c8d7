/*
 * Abstract key/value source with an enabled flag, reached through a lazily created process-wide
 * instance.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.apollo.startup.ConfigManagerImpl;

public abstract class ConfigSource {
    @Nullable
    public abstract String getKey();

    @Nullable
    public abstract String getValue();

    @Nullable
    public abstract String getDefaultValue();

    public abstract boolean isEnabled();

    public static volatile ConfigSource instance;

    /**
     * The volatile field is read without a lock, then read again under the ConfigManagerImpl class
     * lock, so racing threads build only one ConfigManagerImpl; a value already set on the public
     * field is returned unchanged.
     */
    public static ConfigSource getInstance() {
        if (instance == null) {
            synchronized (ConfigManagerImpl.class) {
                if (instance == null) {
                    instance = new ConfigManagerImpl();
                }
            }
        }
        return instance;
    }

}

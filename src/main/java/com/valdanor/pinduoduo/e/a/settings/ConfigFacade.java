/*
 * A process-wide singleton that forwards each ConfigService call unchanged to one ConfigKvMap
 * instance created along with it. ConfigManagerImpl reaches checkConfigCompleteness through the
 * public delegate field rather than through the facade's own method.
 */
package com.valdanor.pinduoduo.e.a.settings;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.apollo.startup.ConfigKvMap;
import com.valdanor.pinduoduo.apollo.startup.ConfigListener;

import java.util.Map;

public class ConfigFacade implements ConfigService {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile ConfigFacade instance;

    /**
     * Typed as the interface, so code that uses the field sees only ConfigService methods.
     */
    public final ConfigService delegate = new ConfigKvMap();

    public static ConfigFacade getInstance() {
        if (instance == null) {
            synchronized (ConfigFacade.class) {
                if (instance == null) {
                    instance = new ConfigFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public String getString(String key, String defValue) {
        return delegate.getString(key, defValue);
    }

    @Override
    public void setUpdateSuccess(boolean isDelete) {
        delegate.setUpdateSuccess(isDelete);
    }

    @Override
    public void initCache(@NonNull byte[] mmkvHash, boolean isNecessary, @NonNull ConfigListener listener) {
        delegate.initCache(mmkvHash, isNecessary, listener);
    }

    @NonNull
    @Override
    public Map<String, String> diffConfigs(@NonNull byte[] mmkvHash) {
        return delegate.diffConfigs(mmkvHash);
    }

    @Override
    public void checkConfigCompleteness() {
        delegate.checkConfigCompleteness();
    }
}

/*
 * ConfigStore that keeps nothing: getters return the caller's default, putters return false,
 * getAllKeys returns an empty array, clear does nothing and remove returns an empty string. The
 * two entry methods build a fresh ConfigState marked dirty, and getEntry also sets its payload to
 * null.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.config.model.ConfigState;

public class NoopConfigStore implements ConfigStore {
    /**
     * The supplier argument is not stored.
     */
    public NoopConfigStore(Supplier supplier) {

    }

    @Override
    public ConfigState getEntry(@NonNull String key, @Nullable String value) {
        // A new state is built on each call, so callers never share one entry object.
        ConfigState state = new ConfigState();
        state.dirty = true;
        state.payload = null;
        return state;
    }

    @Override
    public ConfigState putEntry(@NonNull String key, @Nullable String value) {
        ConfigState state = new ConfigState();
        state.dirty = true;
        return state;
    }

    @Override
    public String getString(String key, String def) {
        return def;
    }

    @Override
    public boolean putString(String key, String tag) {
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public String[] getAllKeys() {
        return new String[0];
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return def;
    }

    @Override
    public int getInt(String key, int def) {
        return def;
    }

    @Override
    public long getLong(String key, long def) {
        return def;
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return false;
    }

    @Override
    public boolean putInt(String key, int value) {
        return false;
    }

    @Override
    public boolean putLong(String key, long value) {
        return false;
    }

    /**
     * Returns an empty string rather than null, whatever key is passed.
     */
    @Override
    public String remove(String key) {
        return "";
    }
}

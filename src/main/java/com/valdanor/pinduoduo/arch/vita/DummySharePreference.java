package com.valdanor.pinduoduo.arch.vita;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An editor that keeps its values in memory; commit always succeeds.
 */
public class DummySharePreference implements SharedPreferences.Editor {

    /**
     * Values are only held here; commit and apply write nothing, and this class cannot read them
     * back.
     */
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public synchronized SharedPreferences.Editor putString(String key, @Nullable String value) {
        // A null value is stored under the key; it does not remove the key.
        values.put(key, value);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> value) {
        // A copy of the set is kept, so later changes to the caller's set do not show here.
        values.put(key, value == null ? null : new HashSet<>(value));
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor putLong(String key, long value) {
        values.put(key, value);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor putFloat(String key, float value) {
        values.put(key, value);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor remove(String key) {
        values.remove(key);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor clear() {
        values.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Always true, since nothing is written that could fail.
        return true;
    }

    @Override
    public void apply() {
    }
}

/*
 * Acts as a key-value store that yields nothing on reads. Every getter ignores its key and default
 * and returns false, zero, an empty string or an empty collection, and contains is always false.
 * Writes, remove, clear, commit and apply go to one DummySharePreference, and edit returns that
 * same object. Change listeners are ignored, and importing shared preferences reports zero
 * entries.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.DummySharePreference;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DummyVitaMMKV implements IVitaMMKV {

    private final DummySharePreference sp = new DummySharePreference();

    @Override
    public boolean contains(String key) {
        // This stays false even right after a put, because no read consults sp.
        return false;
    }

    @Override
    public Editor edit() {
        return sp;
    }

    @Override
    public String[] getAllKeys() {
        return new String[0];
    }

    @Override
    public Map<String, ?> getAll() {
        return new HashMap<>();
    }

    @Override
    public boolean getBoolean(@NonNull String key) {
        return false;
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        // The default is ignored, so getBoolean("k", true) returns false.
        return false;
    }

    @Override
    public float getFloat(@NonNull String key, float defValue) {
        return 0;
    }

    @Override
    public float getFloat(@NonNull String key) {
        return 0;
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        // The default is ignored, so getInt("k", 5) returns 0, not 5.
        return 0;
    }

    @Override
    public int getInt(@NonNull String key) {
        return 0;
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        return 0;
    }

    @Override
    public long getLong(@NonNull String key) {
        return 0;
    }

    @NonNull
    @Override
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        // This returns "" whether defaultValue is null or non-empty, which keeps the NonNull
        // contract.
        return "";
    }

    @NonNull
    @Override
    public String getString(@NonNull String key) {
        return "";
    }

    @NonNull
    @Override
    public Set<String> getStringSet(@NonNull String key) {
        return new HashSet<>();
    }

    @NonNull
    @Override
    public Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
        // The defaults are ignored, and a new empty set is returned each time, so changing it
        // affects nothing else.
        return new HashSet<>();
    }

    @Override
    public Editor putLong(@NonNull String key, long value) {
        // The result is whatever sp returns, and the value can't be read back through getLong.
        return sp.putLong(key, value);
    }

    @Override
    public Editor putInt(@NonNull String key, int value) {
        return sp.putInt(key, value);
    }

    @Override
    public Editor putFloat(@NonNull String key, float value) {
        return sp.putFloat(key, value);
    }

    @Override
    public Editor putBoolean(@NonNull String key, boolean value) {
        return sp.putBoolean(key, value);
    }

    @Override
    public Editor putString(@NonNull String key, @Nullable String value) {
        return sp.putString(key, value);
    }

    @Override
    public Editor putStringSet(@NonNull String key, @Nullable Set<String> values) {
        return sp.putStringSet(key, values);
    }

    @Override
    public Editor remove(@NonNull String key) {
        return sp.remove(key);
    }

    @Override
    public Editor clear() {
        return sp.clear();
    }

    @Override
    public boolean commit() {
        // The success flag comes from sp, since this store has nothing of its own to persist.
        return sp.commit();
    }

    @Override
    public void apply() {
        sp.apply();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public int importFromSharedPreferences(SharedPreferences sharedPreferences) {
        // Reports zero entries imported, and the source preferences are not read.
        return 0;
    }
}

package com.valdanor.pinduoduo.prefs;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preferences kept in one MMKV store; every change is written at once, so commit and apply have
 * nothing left to do. String sets are kept as text, one entry per line.
 */
public class MmkvPrefsEditor implements PrefsEditor {
    private final MMKV mmkv;

    public MmkvPrefsEditor() {
        // Default store "prefs_editor" in multi-process mode, so all processes share it.
        this("prefs_editor", MMKV.MULTI_PROCESS_MODE);
    }

    /** The preferences of the MMKV store id, in mode (MMKV.SINGLE_PROCESS_MODE or MULTI_PROCESS_MODE). */
    public MmkvPrefsEditor(String id, int mode) {
        mmkv = MMKV.mmkvWithID(id, mode);
    }

    @Override
    public Map<String, ?> getAll() {
        // Every value is read back through getString, whatever type was put.
        Map<String, String> all = new HashMap<>();
        for (String key : mmkv.allKeys()) {
            all.put(key, mmkv.getString(key));
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return mmkv.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        String text = mmkv.getString(key);
        // TextUtils.split gives no entries for "", so an empty stored text is an empty set, not
        // defValues. Order and duplicates are lost.
        return text == null ? defValues : new HashSet<>(Arrays.asList(TextUtils.split(text, "\n")));
    }

    @Override
    public int getInt(String key, int defValue) {
        return mmkv.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mmkv.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        // Floats live as text written by putFloat; text that doesn't parse gives defValue.
        String text = mmkv.getString(key);
        try {
            return text == null ? defValue : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mmkv.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return mmkv.containsKey(key);
    }

    @Override
    public Editor edit() {
        // The preferences act as their own editor, since every put is written at once.
        return this;
    }

    /**
     * Listeners are not kept, so no change is ever reported.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        mmkv.putString(key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        // An entry holding a newline comes back as several entries.
        mmkv.putString(key, values == null ? null : TextUtils.join("\n", values));
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        mmkv.putInt(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mmkv.putLong(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mmkv.putString(key, String.valueOf(value));
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        mmkv.putBoolean(key, value);
        return this;
    }

    @Override
    public Editor remove(String key) {
        mmkv.remove(key);
        return this;
    }

    @Override
    public Editor clear() {
        mmkv.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Always true: each put was already written.
        return true;
    }

    @Override
    public void apply() {
    }
}

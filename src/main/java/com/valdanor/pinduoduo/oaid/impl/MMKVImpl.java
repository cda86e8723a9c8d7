/*
 * Key-value accessors that store nothing. Reads ignore both key and default and return 0, 0L or an
 * empty string, and writes return a null editor.
 */
package com.valdanor.pinduoduo.oaid.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKV;

public class MMKVImpl implements IMMKV {
    @Override
    public int getInt(@NonNull String key, int defaultValue) {
        // Returns 0 even when a default is given, so a missing key and a stored zero look the
        // same.
        return 0;
    }

    @Override
    public long getLong(@NonNull String key, long defaultValue) {
        return 0L;
    }

    @Override
    public String getString(@NonNull String key) {
        return "";
    }

    @Override
    @NonNull
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        return "";
    }

    /**
     * The editor is null, so callers must not chain calls on the result.
     */
    @Override
    public android.content.SharedPreferences.Editor putInt(@NonNull String key, int value) {
        return null;
    }

    @Override
    public android.content.SharedPreferences.Editor putLong(@NonNull String key, long value) {
        return null;
    }

    @Override
    public android.content.SharedPreferences.Editor putString(@NonNull String key, @Nullable String value) {
        return null;
    }

    public MMKVImpl() {
    }
}

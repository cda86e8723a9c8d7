package com.valdanor.pinduoduo.oaid.interfaces.mmkv;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IMMKV {
    int getInt(@NonNull String key, int defaultValue);

    long getLong(@NonNull String key, long defaultValue);

    String getString(@NonNull String key);

    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * Puts return a SharedPreferences.Editor, so calls chain the same way as with
     * SharedPreferences.
     */
    SharedPreferences.Editor putInt(@NonNull String key, int value);

    SharedPreferences.Editor putLong(@NonNull String key, long value);

    SharedPreferences.Editor putString(@NonNull String key, @Nullable String value);
}

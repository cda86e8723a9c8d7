package com.valdanor.pinduoduo.arch.vita.storage;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * A key-value store that is its own editor, with getters that take no default.
 */
public interface IVitaMMKV extends SharedPreferences, SharedPreferences.Editor {

    /**
     * Never null; empty when the store holds no keys.
     */
    @NonNull
    String[] getAllKeys();

    /**
     * These getters take no default, so the store decides what a missing key reads as.
     */
    boolean getBoolean(@NonNull String key);

    float getFloat(@NonNull String key);

    int getInt(@NonNull String key);

    long getLong(@NonNull String key);

    @Nullable
    String getString(@NonNull String key);

    @Nullable
    Set<String> getStringSet(@NonNull String key);

    int importFromSharedPreferences(SharedPreferences sharedPreferences);
}

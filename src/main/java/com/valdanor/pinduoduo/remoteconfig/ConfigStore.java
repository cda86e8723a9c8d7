/*
 * Key/value store contract. Typed getters fall back to the caller's default, and putters report
 * success as a boolean. getEntry and putEntry return a ConfigState for a key rather than a plain
 * value. NoopConfigStore implements it by storing nothing.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.config.model.ConfigState;

public interface ConfigStore {
   @Nullable
    String getString(@NonNull String key, @Nullable String defValue);

   @NonNull
    ConfigState getEntry(@NonNull String key, @Nullable String value);

    boolean putString(@NonNull String key, @Nullable String value);

    void clear();

    @NonNull
    ConfigState putEntry(@NonNull String key, @Nullable String value);

    @Nullable
    String[] getAllKeys();

    boolean getBoolean(@NonNull String key, boolean defValue);

    int getInt(@NonNull String key, int defValue);

    long getLong(@NonNull String key, long defValue);

    boolean putBoolean(@NonNull String key, boolean value);

    boolean putInt(@NonNull String key, int value);

    boolean putLong(@NonNull String key, long value);

    @Nullable
    String remove(@NonNull String key);
}

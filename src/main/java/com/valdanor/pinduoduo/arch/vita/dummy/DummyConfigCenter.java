package com.valdanor.pinduoduo.arch.vita.dummy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IConfigCenter;

/**
 * Used while no provider is set: every key has its default value and nothing ever changes.
 */
public class DummyConfigCenter implements IConfigCenter {

    @Nullable
    @Override
    public String getConfiguration(@NonNull String key, @Nullable String defaultValue) {
        // Always the caller's default, which may be null.
        return defaultValue;
    }

    @Nullable
    @Override
    public String getExpValue(@NonNull String key, @Nullable String defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean isFlowControl(@NonNull String key, boolean defaultValue) {
        return defaultValue;
    }

    /**
     * The listener is dropped and never called.
     */
    @Override
    public void registerConfigListener(@NonNull String key, boolean currentProcessOnly, @NonNull ConfigListener listener) {
    }
}

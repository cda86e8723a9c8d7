package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Remote configuration and experiments as the module reads them.
 */
public interface IConfigCenter {

    @Nullable
    String getConfiguration(@NonNull String key, @Nullable String defaultValue);

    @Nullable
    String getExpValue(@NonNull String key, @Nullable String defaultValue);

    boolean isFlowControl(@NonNull String key, boolean defaultValue);

    void registerConfigListener(@NonNull String key, @NonNull ConfigListener listener);

    interface ConfigListener {
        void onConfigChanged(@NonNull String key, @Nullable String value);
    }
}

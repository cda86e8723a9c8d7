package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Remote configuration and experiments as the module reads them.
 */
public interface IConfigCenter {

    /**
     * May return null, so the result needs a check even when defaultValue is not null.
     */
    @Nullable
    String getConfiguration(@NonNull String key, @Nullable String defaultValue);

    @Nullable
    String getExpValue(@NonNull String key, @Nullable String defaultValue);

    boolean isFlowControl(@NonNull String key, boolean defaultValue);

    /**
     * Listens for changes of a key; with currentProcessOnly, only changes made in this process are
     * heard.
     */
    void registerConfigListener(@NonNull String key, boolean currentProcessOnly, @NonNull ConfigListener listener);

    interface ConfigListener {
        /**
         * The new value may be null.
         */
        void onConfigChanged(@NonNull String key, @Nullable String value);
    }
}

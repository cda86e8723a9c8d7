package config.api;

import androidx.annotation.Nullable;

/**
 * A listener for config changes.
 */
public interface ConfigChangeListener {
    /**
     * Called when the configuration of a key changes.
     *
     * @param key      the key.
     * @param oldValue the old value.
     * @param newValue the new value.
     */
    void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue);
}

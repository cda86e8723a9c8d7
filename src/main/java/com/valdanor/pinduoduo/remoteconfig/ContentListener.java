package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.Nullable;

/**
 * Called with the config key, its old value (ConfigChangeTask always passes null) and its new
 * value; all three may be null.
 */
public interface ContentListener {
    void onContentChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue);
}

package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.Nullable;

/**
 * Also passes the raw key alongside the key; all three may be null.
 */
public interface ContentListener {
    void onContentChanged(@Nullable String rawKey, @Nullable String key, @Nullable String value);
}

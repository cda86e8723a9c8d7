/*
 * Callback given a key and its value, either of which may be null.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.Nullable;

public interface ValueChangeListener {
    void onChanged(@Nullable String key, @Nullable String value);
}

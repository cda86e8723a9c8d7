/*
 * Looks up system properties by key. Both implementations may return null.
 */
package com.valdanor.pinduoduo.foundation.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PropertyReader {
    @Nullable
    public String getProperty(@NonNull String key);

    @Nullable
    public String getPropertyOrDefault(@NonNull String key, @Nullable String def);
}

/*
 * Implements PropertyReader by passing each lookup straight to PddSystemProperties, with no
 * caching. The constructor argument is never read.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.PddSystemProperties;

import androidx.annotation.NonNull;

public class PddPropertyReader implements PropertyReader {
    public PddPropertyReader(EmptyArg arg) {}

    @Override
    public String getProperty(@NonNull String key) {
        return PddSystemProperties.get(key);
    }

    @Override
    public String getPropertyOrDefault(@NonNull String key, String def) {
        return PddSystemProperties.get(key, def);
    }
}

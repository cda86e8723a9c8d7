/*
 * Default helpers used by NoopConfigProvider. Each ignores its provider argument and returns a new
 * CallbackImpl, a new empty HashMap or 0, while applyExtras does nothing.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ConfigProviderUtils {
    @NonNull
    public static ConfigProvider.StatsCallback createCallback(ConfigProvider provider) {
        return new CallbackImpl(provider);
    }

    @Nullable
    public static Map createExtras(ConfigProvider provider) {
        return new HashMap<>();
    }

    public static void applyExtras(ConfigProvider provider, Map extras) {

    }

    /**
     * Backs NoopConfigProvider.getUpdateTime; getZeroLongAlt backs getLastUpdate.
     */
    @Nullable
    public static long getZeroLong(ConfigProvider provider) {
        return 0;
    }

    @Nullable
    public static long getZeroLongAlt(ConfigProvider provider) {
        return 0;
    }
}

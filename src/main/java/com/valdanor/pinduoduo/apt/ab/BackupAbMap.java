package com.valdanor.pinduoduo.apt.ab;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The experiment values built into the app as a fallback, for production and test; this build
 * carries none, so every map and key set is empty and both versions are 0.
 */
public final class BackupAbMap {
    private BackupAbMap() {
    }

    /**
     * The empty collections returned here are immutable; callers must copy them before adding.
     */
    public static Map<String, Boolean> getAbMap() {
        return Collections.emptyMap();
    }

    public static Map<String, Boolean> getTestAbMap() {
        return Collections.emptyMap();
    }

    /**
     * The key sets are likewise empty and immutable.
     */
    public static Set<String> getUidAbKeys() {
        return Collections.emptySet();
    }

    public static Set<String> getTestUidAbKeys() {
        return Collections.emptySet();
    }

    public static Set<String> getMallIdAbKeys() {
        return Collections.emptySet();
    }

    public static Set<String> getTestMallIdAbKeys() {
        return Collections.emptySet();
    }

    public static long getOnlineVersion() {
        return 0L;
    }

    public static long getTestVersion() {
        return 0L;
    }
}

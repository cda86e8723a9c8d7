/*
 * Static wrappers that write and read boolean flags through PapmUtils' config instance, passing
 * false as the read's default.
 */
package com.valdanor.pinduoduo.apollo.update;

import app.obtedor.util.PapmUtils;

public class PrefUtils {

    public static void putBoolean(String key, boolean value) {
        PapmUtils.getConfigInstance().putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        return PapmUtils.getConfigInstance().getBoolean(key, false);
    }
}

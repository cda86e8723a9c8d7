package com.valdanor.pinduoduo.arch.vita.utils;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether remote config has been updated since this process started, so that values cached by an
 * earlier run are not acted on.
 */
public final class ConfigUtils {

    private static final String WATCHED_KEY = "component.comp_v3_migrate_key_map";

    private static final AtomicBoolean listening = new AtomicBoolean(false);

    private static volatile boolean updated = false;

    private ConfigUtils() {
    }

    /**
     * The first call starts listening to the config center; the answer turns true with the first
     * update heard in this process.
     */
    public static boolean hasConfigUpdatedInProcess() {
        // compareAndSet lets only the first caller register, even when threads race.
        if (listening.compareAndSet(false, true)) {
            // The flag never turns back to false, and volatile makes the listener thread's write
            // visible.
            VitaContext.getConfigCenter().registerConfigListener(WATCHED_KEY, true, (key, value) -> updated = true);
        }
        return updated;
    }
}

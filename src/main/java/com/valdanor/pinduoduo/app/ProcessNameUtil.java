package com.valdanor.pinduoduo.app;

import android.app.PddActivityThread;

/**
 * The name of the process the code runs in.
 */
public final class ProcessNameUtil {
    private ProcessNameUtil() {
    }

    public static String currentProcessName() {
        // Asks again on every call; nothing is cached here.
        return PddActivityThread.currentProcessName();
    }
}

package com.valdanor.pinduoduo.papm.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.obtedor.util.PapmUtils;

/**
 * Keeps the latest crash state of each type, as the host reported it, and logs each change.
 */
public final class CrashStateDispatcher {
    /**
     * Any thread may call dispatch, hence a concurrent map; a null crashType throws on put.
     */
    public static final Map<String, Boolean> states = new ConcurrentHashMap<>();

    public static void dispatch(CrashStateCallback source, String crashType, boolean isCrashing) {
        states.put(crashType, isCrashing);
        PapmUtils.logInfo("Papm.Crash.State", "state " + crashType + " -> " + isCrashing + " from " + source);
    }
}

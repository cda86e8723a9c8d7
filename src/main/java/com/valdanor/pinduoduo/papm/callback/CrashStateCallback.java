package com.valdanor.pinduoduo.papm.callback;

/**
 * Told when the crash state of the process changes: "0" the main process started, "2" another
 * process started, with whether the state holds.
 */
public interface CrashStateCallback {
    /**
     * crashType is a string code, "0" or "2" as listed above.
     */
    void onCrashStateChanged(String crashType, boolean isCrashing);
}

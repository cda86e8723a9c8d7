package com.valdanor.pinduoduo.papm.callback;

import com.valdanor.pinduoduo.papm.bridge.PddAppBridge;

/**
 * The host of the crash plugin: hears of crash state changes and of the app coming back to the
 * foreground after more than 30 s away.
 */
public interface CrashHost extends CrashStateCallback, PddAppBridge {
    /**
     * Kept apart from onCrashStateChanged, which comes from CrashStateCallback.
     */
    void onForeground(String type, boolean foreground);
}

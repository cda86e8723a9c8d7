package com.valdanor.pinduoduo.crash.plugin2;

import com.valdanor.pinduoduo.papm.callback.CrashStateCallback;
import com.valdanor.pinduoduo.papm.callback.CrashStateDispatcher;

/**
 * Forwards each crash state change to CrashStateDispatcher with itself as source. The constructor
 * argument is not stored.
 */
public class CrashStateListener implements CrashStateCallback {

    public CrashStateListener(CrashPluginHelper crashPlugin) {
    }

    @Override
    public void onCrashStateChanged(String crashType, boolean isCrashing) {
        CrashStateDispatcher.dispatch(this, crashType, isCrashing);
    }
}

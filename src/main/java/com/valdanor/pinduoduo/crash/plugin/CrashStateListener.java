/*
 * Receives crash-state and foreground callbacks and forwards each, with its type and flag, to
 * CrashStateDispatcher.dispatch, passing itself as the source.
 */
package com.valdanor.pinduoduo.crash.plugin;

import com.valdanor.pinduoduo.papm.callback.CrashHost;
import com.valdanor.pinduoduo.papm.callback.CrashStateDispatcher;

public class CrashStateListener implements CrashHost {

    /**
     * The plugin argument is not kept.
     */
    public CrashStateListener(CrashPluginHelper crashPlugin) {
    }

    @Override
    public void onCrashStateChanged(String crashType, boolean isCrashing) {
        CrashStateDispatcher.dispatch(this, crashType, isCrashing);
    }

    @Override
    public void onForeground(String type, boolean foreground) {
        CrashStateDispatcher.dispatch(this, type, foreground);
    }
}

package com.valdanor.pinduoduo.remote.config.util.mmkv;

import android.app.PddActivityThread;
import android.text.TextUtils;

/**
 * Process facts the remote config's stores depend on.
 */
public final class MMKVBridge {
    /** Whether this is the app's main process, whose name is the package name. */
    public static final boolean isMainProcess = TextUtils.equals(PddActivityThread.currentProcessName(),
            PddActivityThread.getApplication() == null ? null : PddActivityThread.getApplication().getPackageName());

    /**
     * No instances. isMainProcess is fixed when the class first loads.
     */
    private MMKVBridge() {
    }
}

/*
 * Delivers a Vita init code and message to the callback's listener on the thread that runs it. It
 * logs how long the listener took, measured with uptimeMillis, so time in deep sleep is excluded.
 */
package com.valdanor.pinduoduo.vita.task;

import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;

public final class InitCallbackTask implements Runnable {
    public final VitaManagerImpl.OnVitaInitCallback callback;
    public final int initCode;
    public final String initMessage;

    public InitCallbackTask(VitaManagerImpl.OnVitaInitCallback onVitaInitCallback, int initCode, String initMessage) {
        this.callback = onVitaInitCallback;
        this.initCode = initCode;
        this.initMessage = initMessage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long startTime = SystemClock.uptimeMillis();
        callback.listener.onVitaInit(initCode, initMessage);
        Logger.i("Vita.VitaManagerImpl", "onVitaInit for initCode: %d cost: %dms", Integer.valueOf(initCode),
                Long.valueOf(SystemClock.uptimeMillis() - startTime));
    }
}

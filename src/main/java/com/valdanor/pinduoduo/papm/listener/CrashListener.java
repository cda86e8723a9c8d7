package com.valdanor.pinduoduo.papm.listener;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

/**
 * Registered with the crash plugin: adds data to crash reports, is told before a caught exception
 * is uploaded and after a crash was recorded.
 */
public interface CrashListener extends ExceptionExtraProvider {
    /**
     * Called for each caught exception before its upload, so it can run many times per process.
     */
    void onBeforeUpload();

    void onCrash();
}

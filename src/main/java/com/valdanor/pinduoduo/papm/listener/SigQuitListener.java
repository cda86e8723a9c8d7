package com.valdanor.pinduoduo.papm.listener;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

/**
 * Registered with the crash plugin: adds data to the ANR side file and is told on each SIGQUIT,
 * the first sign of an ANR.
 */
public interface SigQuitListener extends ExceptionExtraProvider {
    /**
     * Runs on every SIGQUIT, so it can fire more than once around one ANR.
     */
    void onSigQuit();
}

package com.valdanor.pinduoduo.papm.listener;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

/**
 * Registered with the crash plugin: adds data to reports and is told after an ANR was recorded.
 */
public interface AnrListener extends ExceptionExtraProvider {
    /**
     * Called once the ANR is on record; extra data goes through ExceptionExtraProvider.
     */
    void onAnr();
}

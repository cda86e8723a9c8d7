package com.valdanor.pinduoduo.upload;

import com.valdanor.core.ab.AbTest;

import exp.listener.AbChangeListener;

/**
 * Keeps speedLimitEnabled in step with the experiment after startup.
 */
public class UploadAbListener implements AbChangeListener {

    /**
     * exp.listener.AbChangeListener declares no callback in this tree, so nothing calls this yet;
     * the flag read at client creation stays in force until it does.
     */
    public void onAbChanged() {
        UploadClientFactory.speedLimitEnabled = AbTest.instance().isFlowControl("ab_enable_speed_limit_6010", true);
    }
}

/*
 * Provides channelComposite, which reports the channel held in channelV2 (set by subclasses) as
 * "UNKNOWN" whenever it is null, empty or already "UNKNOWN", or whenever reading it throws
 * anything, including a NullPointerException when the field was never set.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;

/**
 * the base version of app tools
 */
public abstract class BaseAppToolsImpl implements AppTools {

    public Valuable<String> channelV2;

    @Override
    public String channelComposite() {
        try {
            String channel = channelV2.get();
            if (TextUtils.isEmpty(channel) || "UNKNOWN".equals(channel)) {
                return "UNKNOWN";
            }
            return channel;
        } catch (Throwable throwable) {
        }
        return "UNKNOWN";
    }

    @Override
    public Valuable<String> channelV2() {
        return channelV2;
    }
}

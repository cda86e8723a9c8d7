/*
 * Reads the "channel" string from a JSONObject, falling back to "UNKNOWN" when the key is absent.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.EFunction;

import org.json.JSONObject;

public final class ChannelFunction implements EFunction {

    public static final ChannelFunction INSTANCE = new ChannelFunction();

    @Override
    public Object apply(Object json) {
        // Any input that is not a JSONObject fails the cast with a ClassCastException.
        return ((JSONObject) json).optString("channel", "UNKNOWN");
    }
}

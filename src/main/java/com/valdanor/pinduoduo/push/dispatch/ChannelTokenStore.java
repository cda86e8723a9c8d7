package com.valdanor.pinduoduo.push.dispatch;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.push.base.ChannelType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The token each push channel registered with, as its service gave it in this run of the app.
 */
public class ChannelTokenStore {
    /**
     * A concurrent map, so channels can store tokens from any thread; it accepts no null keys or
     * values.
     */
    public static final Map<ChannelType, String> tokens = new ConcurrentHashMap<>();

    /** The channel's token, "" when it has none. */
    @NonNull
    public static String getToken(ChannelType channelType) {
        // A null channel reads as having no token rather than being looked up.
        String token = channelType != null ? tokens.get(channelType) : null;
        return token != null ? token : "";
    }
}

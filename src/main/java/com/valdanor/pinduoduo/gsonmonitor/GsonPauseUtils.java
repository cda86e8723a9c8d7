package com.valdanor.pinduoduo.gsonmonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The two Gson instances a module picks from: a plain one, and one that also writes null fields,
 * so missing values show in the JSON.
 */
public final class GsonPauseUtils {
    /**
     * Gson instances are thread-safe, so both can be shared across threads.
     */
    public static final Gson PLAIN_GSON = new Gson();
    public static final Gson GSON_NULL_CHECK = new GsonBuilder().serializeNulls().create();

    private GsonPauseUtils() {
    }
}

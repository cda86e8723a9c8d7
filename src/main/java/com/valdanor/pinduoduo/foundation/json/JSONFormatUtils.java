package com.valdanor.pinduoduo.foundation.json;

import com.google.gson.Gson;

/**
 * JSON text of the app's objects, through one shared Gson.
 */
public final class JSONFormatUtils {
    private static final Gson GSON = new Gson();

    private JSONFormatUtils() {
    }

    /**
     * "null" for null; otherwise the object's fields as JSON.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}

package com.valdanor.pinduoduo.foundation.json;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON text of the app's objects, through one shared Gson.
 */
public final class JSONFormatUtils {
    /**
     * Gson is thread-safe, so one instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private JSONFormatUtils() {
    }

    /**
     * "null" for null; otherwise the object's fields as JSON.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object that the JSON text describes; null for empty or broken text. */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Malformed text throws JsonSyntaxException, a JsonParseException; the JSON literal
            // null also yields null.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The list that a JSON array describes; null for empty or broken text. */
    @Nullable
    public static <T> List<T> fromJson2List(@Nullable String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // The parameterized type makes Gson build T elements; with a raw List it would build
            // maps instead.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Each key of the object with its value as text; null for no object. */
    @Nullable
    public static HashMap<String, String> json2Map(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, e.g. 1 becomes "1" and a nested object its
            // JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}

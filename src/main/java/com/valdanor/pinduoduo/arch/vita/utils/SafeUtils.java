package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing that answers null instead of throwing on empty or malformed input.
 */
public final class SafeUtils {

    private SafeUtils() {
    }

    @Nullable
    public static <T> T fromJson(Gson gson, @Nullable String json, Class<T> clazz) {
        try {
            // Empty input never reaches Gson. Malformed JSON throws a RuntimeException such as
            // JsonSyntaxException, which becomes null, and the JSON text null also yields null.
            return json == null || json.isEmpty() ? null : gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Nullable
    public static Object fromJson(Gson gson, @Nullable String json, Type type) {
        try {
            return json == null || json.isEmpty() ? null : gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

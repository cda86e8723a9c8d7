/*
 * Wraps one shared Gson instance so callers get null or "" instead of exceptions. Parsing returns
 * null for a null type or class, a null or empty json string, or any parse failure. Serializing
 * returns "" for null input or any failure, and each failure is logged.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * One Gson instance serves all calls here, and getGson hands out that same instance.
     */
    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        if(type == null || TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return  sGson.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("Vita.GsonUtil", "fromJson type exception", e);
        }
        return null;
    }

    public static Gson getGson() {
        return sGson;
    }

    public static String toJson(Object object) {
        String json = "";
        if(object == null) {
            return json;
        }
        try {
            json = sGson.toJson(object);
        } catch (Exception e) {
            Logger.e("Vita.GsonUtil", "toJson exception", e);
        }
        return json;
    }

    public static <T> T fromJson(String json, Class<T> klass) {
        if(klass == null || TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, klass);
        } catch (Exception e) {
            Logger.e("Vita.GsonUtil", "fromJson class exception", e);
        }
        return null;
    }

}

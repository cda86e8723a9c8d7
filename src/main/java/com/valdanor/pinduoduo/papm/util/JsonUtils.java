/*
 * Wraps Gson so callers never see an exception: every Throwable is caught and logged as a warning.
 * Failed serialisation returns "", and failed parsing returns null, or a default-constructed
 * instance for syntax errors in fromJson. One Gson instance serves toJson and fromJson. A second
 * one, with complex map keys enabled, serves typed parsing. Any parse slower than 50 ms on the
 * main thread logs the whole input.
 */
package com.valdanor.pinduoduo.papm.util;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.obtedor.util.PapmUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonUtils {

    public JsonUtils() {
    }

    /**
     * Gson instances are thread-safe, so these can be shared by all callers.
     */
    public static final Gson gson = new Gson();
    public static final Gson complexKeyGson = new GsonBuilder().enableComplexMapKeySerialization().create();

    public static String toJson(Object object) {
        String res = "";

        try {
            res = gson.toJson(object);
        } catch (Throwable e) {
            logError(e);
        }

        return res;
    }

    /**
     * Null or empty input returns null. A JsonSyntaxException yields a new instance from the
     * no-arg constructor, or null if that constructor cannot be used. Any other error returns
     * null.
     */
    public static <T> T fromJson(String json, Class<T> beanClass) {
        if (!TextUtils.isEmpty(json)) {
            try {
                long before = SystemClock.elapsedRealtime();
                T t = gson.fromJson(json, beanClass);
                long consume = SystemClock.elapsedRealtime() - before;
                if (consume > 50) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        PapmUtils.logWarn("Papm.JSONFormatUtils", json + " fromJson consume " + consume);
                    }
                }
                return t;
            } catch (JsonSyntaxException e) {
                logError(e);

                try {
                    return beanClass.newInstance();
                } catch (InstantiationException e1) {
                    logError(e1);
                } catch (IllegalAccessException e1) {
                    logError(e1);
                }

                return null;
            } catch (Throwable e) {
                logError(e);

                return null;
            }
        } else {
            return null;
        }
    }

    //使用类完成json到复杂Map的转换
    public static <T> T fromJsonType(String json, TypeToken<T> typeToken) {
        // 支持复杂 map 序列化到 json 反序列化回来
        if (json != null) {
            // Only null is screened out before parsing. Any failure returns null, never a default
            // instance.
            try {
                long before = SystemClock.elapsedRealtime();
                T t = complexKeyGson.fromJson(json, typeToken.getType());
                long consume = SystemClock.elapsedRealtime() - before;
                if (consume > 50) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        PapmUtils.logWarn("Papm.JSONFormatUtils", json + " json2Map consume " + consume);
                    }
                }
                return t;
            } catch (Throwable throwable) {
                logError(throwable);
                return null;
            }
        }
        return null;
    }

    /**
     * Round-trips through text. Scalar values become strings, so {"a":1,"b":true} becomes
     * {"a":"1","b":"true"}. A nested object or array as a value fails to read as a string, so the
     * result is null.
     */
    public static HashMap<String, String> jsonToStringMap(JSONObject json) {
        if (json != null) {
            TypeToken<HashMap<String, String>> typeToken = new TypeToken<HashMap<String, String>>() {
            };
            return fromJsonType(json.toString(), typeToken);
        }
        return null;
    }

    /**
     * Logs the full stack trace at warn level under Papm.JSONFormatUtils.
     */
    public static void logError(Throwable t) {
        PapmUtils.logWarn("Papm.JSONFormatUtils", Log.getStackTraceString(t));
    }
}

/*
 * Wraps one shared Gson instance in JSON helpers that never throw. Parsing yields null for empty
 * input, a null type or any parse error, which is logged. Serialising yields "" for null input or
 * on error.
 */
package com.valdanor.pinduoduo.apollo.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;

import java.lang.reflect.Type;

public class GsonUtil {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> klass) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // The Class-based overload suits non-generic targets. Generic targets such as a
                // list of objects need fromJsonWithType with a Type.
                return gson.fromJson(json, klass);
            } catch (Exception e) {
                Logger.e("Apollo.GsonUtil", "fromJson class exception", e);
            }
        }
        return null;
    }


    public static <T> T fromJsonWithType(String json, Type typeOfT) {
        if (typeOfT != null && !TextUtils.isEmpty(json)) {
            try {
                return gson.fromJson(json, typeOfT);
            } catch (Exception e) {
                Logger.e("Apollo.GsonUtil", "fromJson exception", e);
            }
        }
        return null;
    }

    public static String toJson(Object src) {
        if (src == null) {
            // Gives "" where Gson itself would emit the text "null".
            return "";
        }
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            Logger.e("Apollo.GsonUtil", "toJson exception", e);
        }
        return "";
    }
}

/*
 * Wraps Gson so decoding and encoding never throw to the caller. Failures are logged as stack
 * traces and become null, an empty list, a default instance or an empty string. fromJson and
 * fromJsonType time each parse and warn when it takes over 50 ms on the main thread. fromJsonList
 * reuses fromJson to get the array, then decodes each element on its own.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static final Gson gson = new Gson();
    /**
     * Writes map keys that are objects as arrays of entries rather than strings. fromJsonType
     * reads with this same instance, so maps written this way decode back.
     */
    public static final Gson gsonComplexKeys = new GsonBuilder().enableComplexMapKeySerialization().create();

    private static final String TAG = "JSONFormatUtils";

    @Nullable
    public static <T> T fromJson(@Nullable String data, @Nullable Class<T> typeClass) {
        T classT = null;
        // Null or empty input skips parsing and returns null.
        if (!TextUtils.isEmpty(data)) {
            try {
                long begin = SystemClock.elapsedRealtime();
                classT = gson.fromJson(data, typeClass);
                long offset = SystemClock.elapsedRealtime() - begin;
                // The thread is checked only after a slow parse. For example, 80 ms on the main
                // looper logs a warning with the full input, while 80 ms on a worker thread logs
                // nothing.
                if (offset > 50 && Looper.getMainLooper() == Looper.myLooper()) {
                    Logger.w(TAG, data + " fromJson consume " + offset);
                }
            } catch (JsonSyntaxException e) {
                logException(e);
                try {
                    // Malformed JSON yields a fresh instance from the class's no-argument
                    // constructor. If that instance cannot be built, the result stays null.
                    classT = typeClass.newInstance();
                } catch (InstantiationException e1) {
                    logException(e1);
                } catch (IllegalAccessException e1) {
                    logException(e1);
                }
            } catch (Throwable e) {
                // Any other failure leaves the result null.
                logException(e);
            }
        }
        return classT;
    }

    @NonNull
    public static <T> List<T> fromJsonList(@Nullable String data, @NonNull Class<T> typeClass) {
        List<T> list = new ArrayList<>(0);
        if (!TextUtils.isEmpty(data)) {
            JsonArray jsonArray = fromJson(data, JsonArray.class);
            // Input that is not an array, or an array with no elements, returns the empty list.
            if (jsonArray != null && jsonArray.size() > 0) {
                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JsonElement jsonElement = jsonArray.get(i);
                    T classT = null;
                    // Each element is decoded separately, so one bad element becomes a default
                    // instance without losing the rest. Elements that decode to null are not
                    // added.
                    if (jsonElement != null) {
                        try {
                            classT = gson.fromJson(jsonElement, typeClass);
                        } catch (JsonSyntaxException e) {
                            logException(e);
                            try {
                                classT = typeClass.newInstance();
                            } catch (InstantiationException e1) {
                                logException(e1);
                            } catch (IllegalAccessException e1) {
                                logException(e1);
                            }
                        } catch (Throwable e) {
                            logException(e);
                        }
                    }
                    if (classT != null) {
                        list.add(classT);
                    }
                }
            }
        }
        return list;
    }

    @Nullable
    public static <T> T fromJsonType(@Nullable String jsonParam, @NonNull TypeToken<T> typeToken) {
        T map = null;
        // Unlike fromJson, only null input is rejected here, and a syntax error gives null rather
        // than a default instance.
        if (jsonParam != null) {
            try {
                long begin = SystemClock.elapsedRealtime();
                map = gsonComplexKeys.fromJson(jsonParam, typeToken.getType());
                long offset = SystemClock.elapsedRealtime() - begin;
                if (offset > 50 && Looper.getMainLooper() == Looper.myLooper()) {
                    Logger.w(TAG, jsonParam + " json2Map consume " + offset);
                }
            } catch (Throwable e) {
                logException(e);
            }
        }
        return map;
    }

    public static void logException(@NonNull Throwable e) {
        Logger.e(TAG, Log.getStackTraceString(e));
    }

    @NonNull
    public static String toJson(@Nullable Object object) {
        try {
            // Returns "" if serialization throws.
            return gson.toJson(object);
        } catch (Throwable e) {
            logException(e);
            return "";
        }
    }
}

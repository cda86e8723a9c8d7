/*
 * Holds the data passed to an ANR callback: the main thread's stack as text lines and a map of
 * extra string fields. toString turns the whole object into JSON through JsonUtils, and the nested
 * Builder's build creates a new instance.
 */
package com.valdanor.pinduoduo.anr;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.papm.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnrCallbackInfo {

    @SerializedName("mainThreadStack")
    @NonNull
    public List<String> mainThreadStack;

    @SerializedName("extraInfo")
    @NonNull
    public Map<String, String> extraInfo;

    /**
     * Starts extraInfo as an empty HashMap so callers can put entries straight away.
     */
    public AnrCallbackInfo(Builder builder) {
        extraInfo = new HashMap<String, String>();
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static class Builder {
        public AnrCallbackInfo build() {
            return new AnrCallbackInfo(this);
        }
    }
}

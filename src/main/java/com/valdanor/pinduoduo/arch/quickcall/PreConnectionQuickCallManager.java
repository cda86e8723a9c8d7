package com.valdanor.pinduoduo.arch.quickcall;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Pre-connection of quick calls: holds the settings that remote config gives for it.
 */
public final class PreConnectionQuickCallManager {

    /**
     * Kept so that shrinking does not rename or drop the fields Gson fills.
     */
    @Keep
    public static final class PreConnectionConfig {

        /**
         * These defaults stay when the config leaves a field out: initDelay 0 and
         * keepAliveDuration 50000.
         */
        @SerializedName("initDelay")
        public int initDelay = 0;

        @SerializedName("keepAliveDuration")
        public int keepAliveDuration = 50000;

        @Override
        @NonNull
        public String toString() {
            return "PreConnectionConfig{" +
                    "initDelay=" + initDelay +
                    ", keepAliveDuration=" + keepAliveDuration +
                    '}';
        }
    }
}

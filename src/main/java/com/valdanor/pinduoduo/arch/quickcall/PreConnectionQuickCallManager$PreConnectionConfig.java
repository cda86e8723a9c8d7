package com.valdanor.pinduoduo.arch.quickcall;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@Keep
public final class PreConnectionQuickCallManager$PreConnectionConfig {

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

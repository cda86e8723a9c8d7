package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Component records pushed by the server since the previous sequence, for one environment.
 */
public class PushResp {

    @SerializedName("components")
    private List<PushRemoteComponentInfo> components = new ArrayList<>();

    /**
     * 0 when the response carries no user_seq; it becomes the model's new sequence.
     */
    @SerializedName("user_seq")
    private long userSeq;

    @SerializedName("env")
    private String env;

    @NonNull
    public List<PushRemoteComponentInfo> getComponents() {
        // A JSON null yields a fresh empty list that is detached from the response.
        return components == null ? new ArrayList<>() : components;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public String getEnv() {
        return env;
    }
}

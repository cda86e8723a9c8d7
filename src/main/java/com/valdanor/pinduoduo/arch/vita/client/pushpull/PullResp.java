package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The full meta info of all components, with the server sequence it stands at.
 */
public class PullResp {

    @SerializedName("components")
    private List<PushRemoteComponentInfo> components = new ArrayList<>();

    @SerializedName("abandon_list")
    private List<String> abandonList = new ArrayList<>();

    /**
     * 0 when the response carries no user_seq.
     */
    @SerializedName("user_seq")
    private long userSeq;

    @SerializedName("help_msg")
    private String helpMsg;

    @NonNull
    public List<PushRemoteComponentInfo> getComponents() {
        // Gson sets the list to null for a JSON null; a fresh empty list is returned then, and
        // adding to it does not change the response.
        return components == null ? new ArrayList<>() : components;
    }

    @NonNull
    public List<String> getAbandonList() {
        return abandonList == null ? new ArrayList<>() : abandonList;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public String getHelpMsg() {
        return helpMsg;
    }
}

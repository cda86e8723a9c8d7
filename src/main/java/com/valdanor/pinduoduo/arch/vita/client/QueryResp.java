/*
 * Response model for a query, mapped from JSON by Gson under the keys given in SerializedName. It
 * carries the latest component infos, offline index infos, a list of abandoned entries as strings
 * and an optional help message. @Keep and the fixed serialVersionUID keep the field mapping and
 * the serialized form stable.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class QueryResp implements Serializable {
    private static final long serialVersionUID = 4529941730127890382L;
    /**
     * Each list starts empty rather than null for objects built through the constructor, so
     * callers using a default instance can iterate without a null check.
     */
    @SerializedName("latest")
    @NonNull
    private List<RemoteComponentInfo> latestComponents = new ArrayList<>();
    @SerializedName("indices")
    @NonNull
    private List<OfflineIndexComponentInfo> indices = new ArrayList<>();
    /**
     * Entries are plain strings, unlike the two object lists above.
     */
    @SerializedName("abandon_list")
    @NonNull
    private List<String> abandonList = new ArrayList<>();

    @SerializedName("help_msg")
    @Nullable
    private String helpMsg;

    @NonNull
    public List<String> getAbandonList() {
        return abandonList;
    }

    @Nullable
    public String getHelpMsg() {
        return helpMsg;
    }

    @NonNull
    public List<OfflineIndexComponentInfo> getIndices() {
        return indices;
    }

    @NonNull
    public List<RemoteComponentInfo> getLatestComponents() {
        return latestComponents;
    }

    public void setAbandonList(@NonNull List<String> abandonList) {
        this.abandonList = abandonList;
    }

    public void setHelpMsg(@Nullable String helpMsg) {
        this.helpMsg = helpMsg;
    }

    public void setIndices(@NonNull List<OfflineIndexComponentInfo> indices) {
        this.indices = indices;
    }

    public void setLatestComponents(@NonNull List<RemoteComponentInfo> latestComponents) {
        this.latestComponents = latestComponents;
    }

    @Override
    public String toString() {
        // Unlike the other fields, helpMsg is quoted, so an absent message prints as 'null'.
        final StringBuilder sb = new StringBuilder("QueryResp{");
        sb.append("latestComponents=").append(latestComponents);
        sb.append(", indices=").append(indices);
        sb.append(", abandonList=").append(abandonList);
        sb.append(", helpMsg='").append(helpMsg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

package com.valdanor.pinduoduo.arch.vita.client;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * An index component to download: a zip whose index file lists components.
 */
public class OfflineIndexComponentInfo {

    @SerializedName("cpnt_id")
    private String uniqueName;

    @SerializedName("version")
    private String version;

    @SerializedName("build_no")
    private String buildNumber;

    @SerializedName("url")
    private String indexUrl;

    @SerializedName("signkey")
    private String indexSignKey;

    /**
     * The index as a V3 record names it, downloaded from the record's zip url.
     */
    @NonNull
    public static OfflineIndexComponentInfo fromV3RemoteComp(@NonNull RemoteComponentInfo remoteInfo) {
        // Identity fields are copied from the V3 record as they stand.
        OfflineIndexComponentInfo info = new OfflineIndexComponentInfo();
        info.uniqueName = remoteInfo.uniqueName;
        info.version = remoteInfo.version;
        info.buildNumber = remoteInfo.buildNumber;
        // The zip full pair holds both values: first is the index url, second its sign key.
        info.indexUrl = remoteInfo.getZipFullPair().first;
        info.indexSignKey = remoteInfo.getZipFullPair().second;
        return info;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getVersion() {
        return version;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getIndexSignKey() {
        return indexSignKey;
    }

    /**
     * The only mutable field: the sign key can be replaced after the record is built.
     */
    public void setIndexSignKey(String indexSignKey) {
        this.indexSignKey = indexSignKey;
    }
}

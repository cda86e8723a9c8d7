package com.valdanor.pinduoduo.common_upgrade.upgrade.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What every upgrade offers: the package to download, its checksum and size, and the version it
 * brings.
 */
public class BaseUpgradeInfo implements Serializable {

    /**
     * Gson fills fields by these keys; a missing key leaves the default: null, or 0 for size,
     * buildNo and serverTime.
     */
    @SerializedName("md5")
    public String md5;

    @SerializedName("size")
    public long size;

    @SerializedName("url")
    public String url;

    @SerializedName("version")
    public String version;

    @SerializedName("build_no")
    public int buildNo;

    /**
     * Server time of the answer, in seconds.
     */
    @SerializedName("server_time")
    public long serverTime;
}

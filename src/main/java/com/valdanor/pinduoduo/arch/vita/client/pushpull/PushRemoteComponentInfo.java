package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

/**
 * A component record pushed by the server, with the operation it asks for and the digest of its
 * basic fields.
 */
public class PushRemoteComponentInfo extends RemoteComponentInfo {

    /**
     * Only OPERATION_UPDATE adds or updates the component; every other value removes it.
     */
    @SerializedName("operation")
    public int operation;

    /**
     * Digest of the record's basic fields as the server sent it.
     */
    @SerializedName("basic_info_md5")
    public String basicInfoMd5;

    /** The app versions the record applies to; null when the push names no bound. */
    @SerializedName("min_app_version")
    public String minVersion;

    @SerializedName("max_app_version")
    public String maxVersion;
}

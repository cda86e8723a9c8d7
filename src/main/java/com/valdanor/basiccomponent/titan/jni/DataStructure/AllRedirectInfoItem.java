/*
 * Holds one business id together with that host's last valid redirect record, as a Gson-mapped
 * value type whose redirect field is read from and written to the JSON key "info"; either field
 * may be null.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Host上次有效的重定向信息
 */
@Keep
public class AllRedirectInfoItem {
    /**
     * 业务id
     */
    @Nullable
    public String biz;
    /**
     * 重定向的Host信息
     */
    @SerializedName("info")
    @Nullable
    public StHostRedirectInfo hostRedirectInfo;

    @Override
    public String toString() {
        return "AllRedirectInfoItem{" +
                "biz='" + biz + '\'' +
                ", hostRedirectInfo=" + hostRedirectInfo +
                '}';
    }
}

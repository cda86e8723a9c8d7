/*
 * Describes a component found by a scan, mapped by Gson from the cpnt_id, full_url, dir_name,
 * dir_schemas and comp_install_time keys. isValid accepts it only when id, full URL and directory
 * name are all non-empty; schemas and install time are not checked. equals compares id, URL,
 * directory and schemas but not install time, so the same component scanned with a different
 * install time compares equal.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.io.Serializable;
import java.util.List;

/**
 * 扫描到的组件信息
 *
 */
public class ScanCompInfo implements Serializable {

    @SerializedName("cpnt_id")
    public @Nullable String componentId;

    @SerializedName("full_url")
    public @Nullable String fullUrl;

    @SerializedName("dir_name")
    public @Nullable String dirName;

    @SerializedName("dir_schemas")
    public @Nullable List<String> schemas;

    @SerializedName("comp_install_time")
    private long compInstallTime;

    public long getCompInstallTime() {
        return compInstallTime;
    }

    public void setCompInstallTime(long compInstallTime) {
        this.compInstallTime = compInstallTime;
    }

    public boolean isValid() {
        // For example, id "x", URL "u" and an empty directory name give false.
        return !TextUtils.isEmpty(componentId) && !TextUtils.isEmpty(fullUrl) && !TextUtils.isEmpty(dirName);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass can compare
        // equal to this one.
        if (!(o instanceof ScanCompInfo)) return false;
        ScanCompInfo that = (ScanCompInfo) o;
        return Objects.equals(componentId, that.componentId) &&
                Objects.equals(fullUrl, that.fullUrl) &&
                Objects.equals(dirName, that.dirName) &&
                Objects.equals(schemas, that.schemas);
    }

    @Override
    public int hashCode() {
        // Hashes only componentId, and uses the identity hash when it is null.
        return componentId != null ? componentId.hashCode() : super.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Fields are separated only by their closing quotes, with no commas between them.
        return "ScanCompInfo{component_id='"
                + componentId
                + '\''
                + "full_url='"
                + fullUrl
                + '\''
                + "dir_name='"
                + dirName
                + '\''
                + "dir_schemas='"
                + schemas
                + '\''
                + "comp_install_time='"
                + compInstallTime
                + '\''
                + "}";
    }
}

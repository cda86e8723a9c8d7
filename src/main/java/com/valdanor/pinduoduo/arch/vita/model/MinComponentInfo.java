/*
 * Gson-mapped record pairing a component id with a minimum version and an optional HTML list, read
 * from the comp_id, min_version and html_list keys. The accessors only store and return values,
 * and no version comparison happens here.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class MinComponentInfo {
    @SerializedName("comp_id")
    private String compId;
    @SerializedName("min_version")
    private String minVersion;
    @SerializedName("html_list")
    private @Nullable List<String> htmlList;

    public String getCompId() {
        return compId;
    }

    public @Nullable List<String> getHtmlList() {
        return htmlList;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * Stores the given list by reference, without copying it.
     */
    public void setHtmlList(List<String> htmlList) {
        this.htmlList = htmlList;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    @Override
    public String toString() {
        return "MinComponentInfo{" +
                "compId='" + compId + '\'' +
                ", minVersion='" + minVersion + '\'' +
                ", htmlList=" + htmlList +
                '}';
    }
}

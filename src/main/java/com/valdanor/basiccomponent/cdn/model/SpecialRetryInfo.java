package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A retry threshold of its own for the listed domains on one platform.
 */
public class SpecialRetryInfo {

    @SerializedName("domain_list")
    private List<String> domainList;

    /**
     * Stays 0 when the key is missing.
     */
    @SerializedName("retry_threshold")
    private int retryThreshold;

    /**
     * Stays 0 when absent; compared as a raw int code.
     */
    @SerializedName("platform")
    private int platform;

    public List<String> getDomainList() {
        return domainList;
    }

    public int getRetryThreshold() {
        return retryThreshold;
    }

    public int getPlatform() {
        return platform;
    }
}

package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * How many retries a load may make, with exceptions for some domains.
 */
public class RetryInfo {

    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("retry_threshold")
    private int retryThreshold;

    /**
     * The JSON key says "specific" though the field says "special"; only the key has to match.
     */
    @SerializedName("specific_retry_info")
    private List<SpecialRetryInfo> specialRetryInfoList;

    public int getRetryThreshold() {
        return retryThreshold;
    }

    public List<SpecialRetryInfo> getSpecialRetryInfoList() {
        return specialRetryInfoList;
    }
}

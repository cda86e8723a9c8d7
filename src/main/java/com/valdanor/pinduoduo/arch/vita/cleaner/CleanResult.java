/*
 * Carries the outcome of a clean run to CleanerListener.onCleanFinish: a total size plus
 * per-component version and size maps. The maps are stored as given and returned by reference, so
 * later changes to them are visible through the getters.
 */
package com.valdanor.pinduoduo.arch.vita.cleaner;

import androidx.annotation.NonNull;

import java.util.Map;

public class CleanResult {

    /**
     * Stored as passed in; nothing checks that it equals the sum of compIdSizeDetails.
     */
    private final long totalSize;

    @NonNull
    private final Map<String, String> compIdVersionDetails;

    @NonNull
    private final Map<String, Long> compIdSizeDetails;

    public CleanResult(long totalSize, @NonNull Map<String, String> compIdVersionDetails, @NonNull Map<String, Long> compIdSizeDetails) {
        this.totalSize = totalSize;
        this.compIdVersionDetails = compIdVersionDetails;
        this.compIdSizeDetails = compIdSizeDetails;
    }

    @NonNull
    public Map<String, Long> getCompIdSizeDetails() {
        return compIdSizeDetails;
    }

    @NonNull
    public Map<String, String> getCompIdVersionDetails() {
        return compIdVersionDetails;
    }

    public long getTotalSize() {
        return totalSize;
    }
}

package com.valdanor.pinduoduo.arch.vita.cleaner;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * When components are cleaned: sizes are in MB, times in days and cold starts.
 */
public class CleanConfig {

    /**
     * Gson keeps these defaults only for keys the JSON lacks: 340 MB starts a clean, which aims at
     * 320 MB.
     */
    @SerializedName("file_threshold")
    private long fileThreshold = 340;

    @SerializedName("target_size")
    private long targetSize = 320;

    @SerializedName("active_days")
    private int activeDays = 30;

    @SerializedName("cold_start_times")
    private int coldStartTimes = 7;

    @SerializedName("days_without_use")
    private int daysWithoutUse = 30;

    @SerializedName("exempt_days")
    private int exemptDays = 30;

    @SerializedName("keep_tags")
    private List<String> keepTags = new ArrayList<>();

    @SerializedName("clean_tags")
    private List<String> cleanTags = new ArrayList<>();

    public long getFileThreshold() {
        return fileThreshold;
    }

    public long getTargetSize() {
        return targetSize;
    }

    public int getActiveDays() {
        return activeDays;
    }

    public int getColdStartTimes() {
        return coldStartTimes;
    }

    public int getDaysWithoutUse() {
        return daysWithoutUse;
    }

    public int getExemptDays() {
        return exemptDays;
    }

    /**
     * An explicit null in the JSON replaces the default empty list, so this can return null.
     */
    public List<String> getKeepTags() {
        return keepTags;
    }

    public List<String> getCleanTags() {
        return cleanTags;
    }
}

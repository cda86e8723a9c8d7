package com.valdanor.pinduoduo.arch.vita.model;

import com.google.gson.annotations.SerializedName;

/**
 * Daily use of one component: the current window's start and whether it was used in it, and the
 * streak of windows with the same outcome.
 */
public class CompDailyUsageStatisticsInfo {

    /**
     * Gson runs field initialisers through the no-argument constructor, so a stored record without
     * "time" takes the time it was loaded.
     */
    @SerializedName("time")
    private long time = System.currentTimeMillis();

    @SerializedName("days")
    private int days;

    @SerializedName("cold_count")
    private int coldCount;

    @SerializedName("used")
    private boolean used;

    @SerializedName("last_used")
    private boolean lastUsed;

    /**
     * Only reset or Gson changes time and days, since neither has a setter.
     */
    public long getTime() {
        return time;
    }

    public int getDays() {
        return days;
    }

    public int getColdCount() {
        return coldCount;
    }

    public void setColdCount(int coldCount) {
        this.coldCount = coldCount;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(boolean lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * Sets the streak length and opens a new window now.
     */
    public void reset(int days) {
        this.days = days;
        this.time = System.currentTimeMillis();
    }
}

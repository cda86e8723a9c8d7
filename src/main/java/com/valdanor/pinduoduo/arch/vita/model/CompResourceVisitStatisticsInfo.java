package com.valdanor.pinduoduo.arch.vita.model;

import com.google.gson.annotations.SerializedName;

/**
 * How often one component was read across cold starts since its record began.
 */
public class CompResourceVisitStatisticsInfo {

    @SerializedName("comp_id")
    private String compId;

    @SerializedName("code_start_count")
    private int codeStartCount;

    @SerializedName("visit_count")
    private int visitCount;

    /**
     * This is set to now at construction, which Gson also runs, and then replaced by the stored
     * value when one is present.
     */
    @SerializedName("time")
    private long time = System.currentTimeMillis();

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public int getCodeStartCount() {
        return codeStartCount;
    }

    public void setCodeStartCount(int codeStartCount) {
        this.codeStartCount = codeStartCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    /**
     * There is no setter, so only reset or a stored record moves this time.
     */
    public long getTime() {
        return time;
    }

    /**
     * Starts the record again from now, with no starts and no visits.
     */
    public void reset() {
        codeStartCount = 0;
        visitCount = 0;
        time = System.currentTimeMillis();
    }
}

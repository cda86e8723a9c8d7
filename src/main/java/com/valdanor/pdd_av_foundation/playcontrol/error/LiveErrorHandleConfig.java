/*
 * Gson-mapped settings for retrying after live playback errors: a list of wait gaps between
 * retries and a maximum end time. @Keep stops shrinking from removing the fields that reflection
 * fills, and SerializedName maps the JSON keys.
 */
package com.valdanor.pdd_av_foundation.playcontrol.error;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LiveErrorHandleConfig {

    @SerializedName("retry_time_gap")
    @Nullable
    private List<Long> retryTimeGap;

    @SerializedName("max_end_time")
    @NonNull
    private Long maxEndTime = 90000L;

    @NonNull
    public Long getMaxEndTime() {
        return this.maxEndTime;
    }

    @NonNull
    public List<Long> getRetryTimeGap() {
        // Fills the default gaps of 2000, 4000, 8000, 8000 and 8000, 30000 in total, only when the
        // field is null, and stores them, so an empty list that was set is returned unchanged.
        if (retryTimeGap == null) {
            retryTimeGap = new ArrayList<>();
            retryTimeGap.add(2000L);
            retryTimeGap.add(4000L);
            retryTimeGap.add(8000L);
            retryTimeGap.add(8000L);
            retryTimeGap.add(8000L);
        }
        return this.retryTimeGap;
    }

    /**
     * Reads the field directly, so before any getRetryTimeGap call it prints nothing; each entry
     * gets a leading ", ", e.g. [2000, 4000] gives ", 2000, 4000".
     */
    public String getRetryTimeString() {
        StringBuilder sb = new StringBuilder();
        if (retryTimeGap != null) {
            for (Long time : retryTimeGap) {
                sb.append(", ");
                sb.append(time);
            }
        }
        return sb.toString();
    }

    public void setMaxEndTime(@NonNull Long maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public void setRetryTimeGap(List<Long> retryTimeGap) {
        this.retryTimeGap = retryTimeGap;
    }

    @NonNull
    @Override
    public String toString() {
        return "LiveErrorHandleConfig is {\n"
                + " retry_time_gap: "
                + getRetryTimeString()
                + " \nmax_end_time: "
                + getMaxEndTime()
                + " \n}";
    }
}

/*
 * Holds one experiment's tracking setup as Gson parses it from JSON: identifiers, a list of
 * ABExpTrackModel entries under match_log, related flags, integer switches, three lists of
 * KeyValue groups and a list of ReportStrategy entries. The nested KeyValue and ReportStrategy
 * classes are filled by the same parse, one object per element of their JSON arrays. Everything is
 * reached through getters and setters, and toString prints the whole tree.
 */
package com.valdanor.pinduoduo.arch.config.internal.abexp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AbExpTrackConfigModel implements Serializable {
    public static final int CAN_TRACK_TYPE = 1;
    @SuppressWarnings("unused")
    @SerializedName("exp_id")
    @Nullable
    private String expId;

    @SuppressWarnings("unused")
    @SerializedName("key")
    @Nullable
    private String key;

    /**
     * Each element of the match_log JSON array becomes one ABExpTrackModel; the field is null, not
     * an empty list, when the key is absent.
     */
    @SuppressWarnings("all")
    @SerializedName("match_log")
    @Nullable
    private List<ABExpTrackModel> matchLogList;

    @SerializedName("related_flag")
    @Nullable
    private List<String> relatedFlag;

    /**
     * The int fields trackType, frequency and manualTrack stay 0 when their key is missing from
     * the JSON, so a stored 0 cannot be told apart from an absent value.
     */
    @SuppressWarnings("unused")
    @SerializedName("track_type")
    private int trackType;

    @SuppressWarnings("all")
    @SerializedName("frequency")
    private int frequency;

    @SuppressWarnings("all")
    @SerializedName("manual_track")
    private int manualTrack;

    /**
     * pmm, cmt and pmm_error share the KeyValue element shape, so every element of each carries a
     * group id and a map from key to string values.
     */
    @SuppressWarnings("unused")
    @SerializedName("pmm")
    @Nullable
    private List<KeyValue> pmmList;

    @SuppressWarnings("all")
    @SerializedName("cmt")
    @Nullable
    private List<KeyValue> cmtList;

    @SuppressWarnings("all")
    @SerializedName("pmm_error")
    @Nullable
    private List<KeyValue> pmmErrorList;

    @SerializedName("report_strategy")
    @Nullable
    private List<ReportStrategy> reportStrategy;

    /**
     * List getters hand back the stored list itself, so a caller that edits it edits this model
     * too.
     */
    @Nullable
    public List<KeyValue> getCmtList() {
        return cmtList;
    }

    @Nullable
    public String getExpId() {
        return expId;
    }

    @SuppressWarnings("all")
    public int getFrequency() {
        return frequency;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @SuppressWarnings("all")
    public int getManualTrack() {
        return manualTrack;
    }

    @Nullable
    public List<ABExpTrackModel> getMatchLogList() {
        return matchLogList;
    }

    @Nullable
    public List<KeyValue> getPmmErrorList() {
        return pmmErrorList;
    }

    @Nullable
    public List<KeyValue> getPmmList() {
        return pmmList;
    }

    @Nullable
    public List<String> getRelatedFlag() {
        return relatedFlag;
    }

    @Nullable
    public List<ReportStrategy> getReportStrategy() {
        return reportStrategy;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setCmtList(@Nullable List<KeyValue> cmtList) {
        this.cmtList = cmtList;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setManualTrack(int manualTrack) {
        this.manualTrack = manualTrack;
    }

    public void setMatchLogList(List<ABExpTrackModel> matchLogList) {
        this.matchLogList = matchLogList;
    }

    public void setPmmErrorList(@Nullable List<KeyValue> pmmErrorList) {
        this.pmmErrorList = pmmErrorList;
    }

    public void setPmmList(@Nullable List<KeyValue> pmmList) {
        this.pmmList = pmmList;
    }

    public void setRelatedFlag(@Nullable List<String> relatedFlag) {
        this.relatedFlag = relatedFlag;
    }

    public void setReportStrategy(@Nullable List<ReportStrategy> reportStrategy) {
        this.reportStrategy = reportStrategy;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    @Override
    @NonNull
    public String toString() {
        // Lists are appended through their own toString, which calls each element's toString:
        // ABExpTrackModel and ReportStrategy entries print their fields, while KeyValue, having no
        // toString of its own, prints as class name and hash.
        final StringBuilder sb = new StringBuilder("AbExpTrackConfigModel{");
        sb.append("expId='").append(expId).append('\'');
        sb.append(", key='").append(key).append('\'');
        sb.append(", matchLogList=").append(matchLogList);
        sb.append(", relatedFlag=").append(relatedFlag);
        sb.append(", trackType=").append(trackType);
        sb.append(", frequency=").append(frequency);
        sb.append(", manualTrack=").append(manualTrack);
        sb.append(", pmmList=").append(pmmList);
        sb.append(", cmtList=").append(cmtList);
        sb.append(", pmmErrorList=").append(pmmErrorList);
        sb.append(", reportStrategy=").append(reportStrategy);
        sb.append('}');
        return sb.toString();
    }

    /**
     * One group of pairs: group_id is a long that stays 0 when absent, and key_vals maps each key
     * to a list of strings, so one key may carry several values.
     */
    public static class KeyValue implements Serializable {
        @SuppressWarnings("all")
        @SerializedName("group_id")
        private long groupId;

        @SerializedName("key_vals")
        @Nullable
        private Map<String, List<String>> keyValues;

        public long getGroupId() {
            return groupId;
        }

        @Nullable
        public Map<String, List<String>> getKeyValues() {
            return keyValues;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setKeyValues(@Nullable Map<String, List<String>> keyValues) {
            this.keyValues = keyValues;
        }
    }

    /**
     * Parsed from one report_strategy element: two int arrays, vids and times, and an int delay
     * that stays 0 when the key is missing.
     */
    public static class ReportStrategy implements Serializable {
        @SerializedName("vids")
        @Nullable
        private int[] vids;

        @SerializedName("times")
        @Nullable
        private int[] times;

        @SerializedName("delay")
        private int delay;

        public int getDelay() {
            return delay;
        }

        /**
         * The stored array itself is returned, and it is null when the key was absent.
         */
        public int[] getTimes() {
            return times;
        }

        public int[] getVids() {
            return vids;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setTimes(int[] times) {
            this.times = times;
        }

        public void setVids(int[] vids) {
            this.vids = vids;
        }

        @Override
        @NonNull
        public String toString() {
            final StringBuilder sb = new StringBuilder("ReportStrategy{");
            // Arrays.toString prints the contents, for example [1, 2], and null for a missing
            // array, where appending the array directly would print only its type and hash.
            sb.append("vids=").append(Arrays.toString(vids));
            sb.append(", times=").append(Arrays.toString(times));
            sb.append(", delay=").append(delay);
            sb.append('}');
            return sb.toString();
        }
    }
}

/*
 * Request body with three values that Gson writes as JSON. recordTime and userId go under
 * snake_case keys, and pddid goes under its own name. Every field is boxed, so a field that is
 * never set stays null, and by default Gson leaves null fields out of the output.
 */
package com.valdanor.tormero.network.protocol.auth;

import com.google.gson.annotations.SerializedName;

public class UnbindPushTokenReq {
    private String pddid;
    @SerializedName("record_time")
    private Long recordTime;
    @SerializedName("user_id")
    private Long userId;

    public String getPddid() {
        return pddid;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setPddid(String pddid) {
        this.pddid = pddid;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UnbindPushTokenReq{" +
                "userId=" + userId +
                ", recordTime=" + recordTime +
                ", pddid='" + pddid + '\'' +
                '}';
    }
}

/*
 * Plain data holder for a pushed log record. Its toString renders the object as JSON with Gson,
 * which reads the fields reflectively; logLevel and pddId go out under the keys log_level and
 * pddid, and the other fields under their own names.
 */
package com.valdanor.tormero.network.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class PushLogModel {

    private String deviceId;
    private String uuid;
    /**
     * Boxed, so an unset timestamp stays null and Gson's default settings leave it out of the
     * JSON, whereas logLevel always appears, as 0 when unset.
     */
    private Long timestamp;
    @SerializedName("log_level")
    private int logLevel;
    private String date;
    private String userId;
    @SerializedName("pddid")
    private String pddId;
    private String mallId;

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getMallId() {
        return mallId;
    }

    public String getPddId() {
        return pddId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setPddId(String pddId) {
        this.pddId = pddId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call, so the text follows the current field values.
        return new Gson().toJson(this);
    }
}

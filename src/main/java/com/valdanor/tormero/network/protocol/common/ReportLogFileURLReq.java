/*
 * Request body of seven values that Gson writes as JSON. appVersion and pddId go under the keys
 * app_version and pddid, and the rest use their field names. The String and Long fields stay null
 * until set and have has-methods. appid is a primitive int with no has-method, so it starts at 0
 * and is always written.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class ReportLogFileURLReq {

    private String address;

    @SerializedName("app_version")
    private String appVersion;

    /**
     * Primitive int, so it is never null and is sent as 0 even when never set.
     */
    @SerializedName("appid")
    private int appid;

    private String os;

    @SerializedName("pddid")
    private String pddId;

    private Long pdduid;

    private String uuid;

    public String getAddress() {
        return address;
    }

    public ReportLogFileURLReq setAddress(String address) {
        this.address = address;
        return this;
    }

    public boolean hasAddress() {
        return address != null;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ReportLogFileURLReq setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public int getAppid() {
        return appid;
    }

    public ReportLogFileURLReq setAppid(int appid) {
        this.appid = appid;
        return this;
    }

    public String getOs() {
        return os;
    }

    public ReportLogFileURLReq setOs(String os) {
        this.os = os;
        return this;
    }

    public boolean hasOs() {
        return os != null;
    }

    public String getPddId() {
        return pddId;
    }

    public ReportLogFileURLReq setPddId(String pddId) {
        this.pddId = pddId;
        return this;
    }

    public boolean hasPddId() {
        return pddId != null;
    }

    /**
     * Unboxes to 0 when pdduid was never set; hasPdduid distinguishes that case from a real 0.
     */
    public long getPdduid() {
        return pdduid != null ? pdduid : 0;
    }

    public ReportLogFileURLReq setPdduid(Long pdduid) {
        this.pdduid = pdduid;
        return this;
    }

    public boolean hasPdduid() {
        return pdduid != null;
    }

    public String getUuid() {
        return uuid;
    }

    public ReportLogFileURLReq setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public boolean hasUuid() {
        return uuid != null;
    }

    @Override
    public String toString() {
        // Lists six fields and leaves appid out. With only pdduid 7 set, it prints
        // ReportLogFileURLReq({pdduid:7, app_version:null, address:null, uuid:null, pddId:null,
        // os:null, }).
        return new StringBuilder("ReportLogFileURLReq({")
                .append("pdduid:").append(pdduid).append(", ")
                .append("app_version:").append(appVersion).append(", ")
                .append("address:").append(address).append(", ")
                .append("uuid:").append(uuid).append(", ")
                .append("pddId:").append(pddId).append(", ")
                .append("os:").append(os).append(", ")
                .append("})").toString();
    }
}

/*
 * Request that carries a mobile number, token, timestamp, version, antiContent, a router value and
 * pddId. All are set through the constructor and can be read or replaced through accessors.
 * Without @SerializedName, Gson keys are the camelCase field names.
 */
package com.valdanor.tormero.network.protocol.auth;

import androidx.annotation.Keep;

@Keep
public class GetVerifyCodeReq {

    /**
     * Named values for router; the int field accepts any number, so nothing forces one of these
     * two.
     */
    public static final int ROUTER_LOGIN = 1;
    public static final int ROUTER_SET_PASSWORD = 2;
    private String mobile;
    private String token;
    private Long timestamp;
    private String version;
    private String antiContent;
    private int router;
    private String pddId;

    /**
     * Parameter order is mobile, token, timestamp, version, antiContent, router, pddId; swapping
     * two of the five String parameters compiles without notice.
     */
    public GetVerifyCodeReq(String mobile,
                            String token,
                            Long timestamp,
                            String version,
                            String antiContent,
                            int router,
                            String pddId) {
        this.mobile = mobile;
        this.token = token;
        this.timestamp = timestamp;
        this.version = version;
        this.antiContent = antiContent;
        this.router = router;
        this.pddId = pddId;
    }

    public String getAntiContent() {
        return antiContent;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPddId() {
        return pddId;
    }

    public int getRouter() {
        return router;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setAntiContent(String antiContent) {
        this.antiContent = antiContent;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPddId(String pddId) {
        this.pddId = pddId;
    }

    public void setRouter(int router) {
        this.router = router;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Leaves out antiContent, router and pddId, so log output does not show them.
        return "GetVerifyCodeReq{" +
                "mobile='" + mobile + '\'' +
                ", token='" + token + '\'' +
                ", timestamp=" + timestamp +
                ", version='" + version + '\'' +
                '}';
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}

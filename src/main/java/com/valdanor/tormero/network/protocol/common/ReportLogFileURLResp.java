/*
 * Reply carrying only an error code and message, read from JSON by Gson under either camelCase or
 * snake_case keys. getErrorCode turns an absent code into 0, so hasErrorCode is how to know
 * whether one was sent; setters return this for chaining.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class ReportLogFileURLResp {

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public ReportLogFileURLResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ReportLogFileURLResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    @Override
    public String toString() {
        // With code 3 and no message this yields ReportLogFileURLResp({errorCode:3, errorMsg:null,
        // }).
        return new StringBuilder("ReportLogFileURLResp({")
                .append("errorCode:").append(errorCode).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("})").toString();
    }
}

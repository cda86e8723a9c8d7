/*
 * Reply carrying a signature string plus an optional error code and message, read from JSON by
 * Gson. Both error fields accept either a camelCase or a snake_case key, and every setter returns
 * this so calls can be chained.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class GetPublicUploadSignResp {

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    private String signature;

    /**
     * Maps an absent code to 0, so a real 0 and a missing key look the same here; hasErrorCode
     * tells them apart.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public GetPublicUploadSignResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public GetPublicUploadSignResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    public String getSignature() {
        return signature;
    }

    public GetPublicUploadSignResp setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public boolean hasSignature() {
        return signature != null;
    }

    @Override
    public String toString() {
        // With only signature "s" set, this yields GetPublicUploadSignResp({signature:s,
        // errorCode:null, errorMsg:null, }).
        return new StringBuilder("GetPublicUploadSignResp({")
                .append("signature:").append(signature).append(", ")
                .append("errorCode:").append(errorCode).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("})").toString();
    }
}

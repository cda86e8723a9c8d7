/*
 * Reply with an error code, a message and a success flag, read from JSON by Gson; the error fields
 * accept camelCase or snake_case keys. Each field has a has-method so an absent key can be told
 * from a default, and setters return this for chaining.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class UploadInitResp {

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    private Boolean success;

    /**
     * Yields 0 when no code was received.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public UploadInitResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public UploadInitResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    /**
     * True only for an explicit true; a missing flag counts as false, so use hasSuccess to tell an
     * absent flag from false.
     */
    public boolean isSuccess() {
        return success != null && success;
    }

    public UploadInitResp setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public boolean hasSuccess() {
        return success != null;
    }

    @Override
    public String toString() {
        return new StringBuilder("UploadInitResponse({")
                .append("success:").append(success).append(", ")
                .append("errorCode:").append(errorCode).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("})").toString();
    }
}

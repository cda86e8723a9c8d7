/*
 * Reply read from JSON by Gson: an outer object with an error code, a message and a success flag,
 * plus a nested Result that holds the signature. Each field has a has-method so callers can tell
 * an absent key from a default value, and each setter returns this for chaining.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUploadSignResp {

    /**
     * Implements Serializable, so a Result can go through Java serialization on its own; the outer
     * response class does not implement it.
     */
    public static class Result implements Serializable {

        /**
         * Filled from either a "signature" or a "key" entry in the JSON; when both appear, the one
         * Gson reads last wins.
         */
        @SerializedName(value = "signature", alternate = { "key" })
        private String signature;

        public String getSignature() {
            return signature;
        }

        public Result setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public boolean hasSignature() {
            return signature != null;
        }

        @Override
        public String toString() {
            return new StringBuilder("Result({")
                    .append("signature:").append(signature).append(", ")
                    .append("})").toString();
        }
    }

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    private Result result;

    private Boolean success;

    /**
     * Returns 0 when no code was present; check hasErrorCode first if 0 could also be a real code.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public GetUploadSignResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public GetUploadSignResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    public Result getResult() {
        return result;
    }

    public GetUploadSignResp setResult(Result result) {
        this.result = result;
        return this;
    }

    public boolean hasResult() {
        return result != null;
    }

    /**
     * Null and false both give false, so only an explicit true counts as success.
     */
    public boolean isSuccess() {
        return success != null && success;
    }

    public GetUploadSignResp setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public boolean hasSuccess() {
        return success != null;
    }

    @Override
    public String toString() {
        return new StringBuilder("GetUploadSignResp({")
                .append("result:").append(result).append(", ")
                .append("errorCode:").append(errorCode).append(", ")
                .append("success:").append(success).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("})").toString();
    }
}

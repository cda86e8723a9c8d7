/*
 * Response with a success flag, an int error code, a message and a Boolean result.
 */
package com.valdanor.tormero.network.protocol.auth;

public class GetVerifyCodeResp {
    private Boolean success;
    /**
     * Primitive, so a missing error code reads as 0.
     */
    private int errorCode;
    private String errorMsg;
    private Boolean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The boxed result may be null, unlike isSuccess, which maps null to false.
     */
    public Boolean isResult() {
        return result;
    }

    /**
     * Null from an absent success key becomes false.
     */
    public boolean isSuccess() {
        return success != null ? success : false;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "GetVerifyCodeResp{" +
                "success=" + success +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", result=" + result +
                '}';
    }
}

/*
 * Response with success, errorCode, errorMsg and an untyped result; the getters turn a null
 * success into false and a null errorCode into 0.
 */
package com.valdanor.tormero.network.protocol.auth;

public class LogoutResp {
    private Boolean success;
    private Integer errorCode;
    private String errorMsg;
    /**
     * Typed as Object, so Gson fills it with maps, lists, strings, numbers or booleans, whatever
     * the body holds.
     */
    private Object result;

    /**
     * errorCode is a boxed Integer; a null errorCode reads as 0.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Object getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success != null ? success : false;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null errorCode shows as null here though getErrorCode
        // returns 0.
        return "LogoutResp{" +
                "success=" + success +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", result=" + result +
                '}';
    }
}

/*
 * Carries an error result as a type, a code, a message and two send-status values, with a check
 * for the case where type and code are both zero.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class TitanError {
    public int errorType;
    public int errorCode;
    public String errorMsg;
    public boolean hasSend;
    public int sendState;
    private static final String TAG = "TitanError";

    public TitanError(int type, int code, String msg, boolean send, int state) {
        errorType = type;
        errorCode = code;
        errorMsg = msg;
        hasSend = send;
        sendState = state;
    }

    /**
     * Success needs both errorType and errorCode to be 0; errorMsg and the send fields are
     * ignored, so type 0 with code 5 counts as a failure.
     */
    public boolean isSucc() {
        return errorType == 0 && errorCode == 0;
    }

    @Override
    public String toString() {
        return "TitanError{" +
                "errorType=" + errorType +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", hasSend=" + hasSend +
                ", sendState=" + sendState +
                '}';
    }
}

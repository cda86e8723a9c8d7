/*
 * Sends a send-only reply to a received push, reusing the push's command id and session id. The
 * code and message go both into the comma-joined payload and into separate property entries. msgId
 * and bizType only feed the getters and toString.
 */
package com.valdanor.basiccomponent.titan.task;

import android.os.RemoteException;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.property.TaskProperty;
import com.valdanor.basiccomponent.titan.property.TaskPropertyKey;

@TaskProperty(cmdID = 2, retryCount = 0, path = "/push", sendOnly = true, reserve = 8)
@Deprecated
public class PushResponseTaskWrapper extends TitanTaskWrapper {

    public static final String TAG = "Titan.PushResponseTaskWrapper";

    public String payload;
    public String msgId;
    public int bizType;

    public PushResponseTaskWrapper(int cmdId, int sessionId, int bizType, String msgId, int pushCode, String pushMsg) {
        // The base constructor has already written cmd id 2 from the annotation, and this call
        // replaces it with the caller's value.
        setCmdID(cmdId);
        // The session id becomes the task id; the base constructor never sets one.
        setTaskId(sessionId);
        this.bizType = bizType;
        this.msgId = msgId;
        // Code 200 with message "ok" gives 200,ok. A null message turns into the text null through
        // string concatenation.
        this.payload = pushCode + "," + pushMsg;
        getProperties().putInt(TaskPropertyKey.OPTIONS_PUSH_RESPONSE_CODE, pushCode);
        getProperties().putString(TaskPropertyKey.OPTIONS_PUSH_RESPONSE_MESSAGE, pushMsg);
    }

    @Override
    public void doOnTaskEnd(int errType, int errCode) throws RemoteException {
        if (errType != 0) {
            PLog.d(TAG, "Send push response failed. ErrorType: %d, ErrorCode: %d", errType, errCode);
        }
    }

    @Override
    public void doOnTaskStart() throws RemoteException {
        PLog.d(TAG, "Push response start.");
    }

    @Override
    public byte[] doReq2Buf() {
        // Returns the string built in the constructor, so changing the property entries afterwards
        // does not alter the body.
        return payload.getBytes();
    }

    /**
     * used for sendonly
     *
     * @return 0
     */
    @Override
    public int doBuf2Resp(byte[] buf, int errType) {
        return 0;
    }

    public String getPayload() {
        return payload;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getBizType() {
        return bizType;
    }

    @Override
    public String toString() {
        return "PushResponseTaskWrapper{" +
                "payload='" + payload + '\'' +
                ", msgId='" + msgId + '\'' +
                ", bizType=" + bizType +
                '}';
    }
}

/*
 * Sends a send-only common event as one comma-separated line: event type, event name, a fixed
 * category of 0, user name, then the content in Base64. The constructor builds the string once and
 * doReq2Buf sends its bytes. Since no reply is parsed, doBuf2Resp ignores the buffer, and the
 * start and end callbacks only log.
 */
package com.valdanor.basiccomponent.titan.task;

import android.os.RemoteException;
import android.util.Base64;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.property.TaskProperty;

@TaskProperty(cmdID = 265, magic = 5, retryCount = 0, path = "/common_event", sendOnly = true, reserve = 8)
@Deprecated
public class CommonEventTaskWrapper extends TitanTaskWrapper {
    public static final String TAG = "CommonEventTaskWrapper";

    public String payload;
    public int type;
    public String base64Content;

    public CommonEventTaskWrapper(String userName, String eventName, int type, String content) {
        this.type = type;
        // NO_WRAP keeps the encoded text on one line, and Base64 output holds no commas, so the
        // last field stays whole. A null content throws NullPointerException here.
        base64Content = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
        int category = 0;
        StringBuilder sb = new StringBuilder();
        // For type 3, event "login", user "u1" and content "hi", the payload becomes
        // 3,login,0,u1,aGk=.
        sb.append(this.type).append(",").append(eventName).append(",")
                .append(category).append(",").append(userName).append(",")
                .append(base64Content);
        this.payload = sb.toString();
    }

    @Override
    public byte[] doReq2Buf() throws RemoteException {
        PLog.v(TAG, "doReq2Buf, payload:%s", payload);
        return payload.getBytes();
    }

    /**
     * used for sendonly
     *
     * @return 0
     */
    @Override
    public int doBuf2Resp(byte[] buf, int errType) throws RemoteException {
        return 0;
    }

    @Override
    public void doOnTaskEnd(int errType, int errCode) throws RemoteException {
        // Only a nonzero errType is logged; a successful end produces no output.
        if (errType != 0) {
            PLog.d(TAG, "Send common event task failed. ErrorType: %d, ErrorCode: %d",
                    errType, errCode);
        }
    }

    @Override
    public void doOnTaskStart() throws RemoteException {
        PLog.d(TAG, "common event task start.");
    }

    public String getBase64Content() {
        return base64Content;
    }

    public int getType() {
        return type;
    }

}

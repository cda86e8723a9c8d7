/*
 * Sends a send-only report whose body is the category, a fixed 0, the user id from the app
 * delegate, and the content as given, all joined by commas. The id is read once, in the
 * constructor, so later changes to it do not reach this payload. doBuf2Resp returns 0 without
 * reading the buffer.
 */
package com.valdanor.basiccomponent.titan.task;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.property.TaskProperty;

@TaskProperty(cmdID = 264, magic = 5, retryCount = 0, path = "/invoke", sendOnly = true, reserve = 8)
@Deprecated
public class InvokeReportTaskWrapper extends TitanTaskWrapper {
    public static final String TAG = "InvokeReportTaskWrapper";
    public String payload;
    public String content;

    public InvokeReportTaskWrapper(String category, String content) {
        this.content = content;
        String userName = Titan.getAppDelegate().getAppInfoProvider().getPddId();
        // A null or empty id becomes the literal EMPTY. For example, category "click" with no id
        // and content "x" gives click,0,EMPTY,x.
        userName = TextUtils.isEmpty(userName) ? "EMPTY" : userName;
        payload = category + "," + "0" + "," + userName + "," + content;
    }

    @Override
    public void doOnTaskEnd(int errType, int errCode) throws RemoteException {
        if (errType != 0) {
            PLog.d(TAG, "Send invoke report task failed. ErrorType: %d, ErrorCode: %d", errType, errCode);
        }
    }

    @Override
    public void doOnTaskStart() throws RemoteException {
        PLog.d(TAG, "Invoke report task start.");
    }

    @Override
    public byte[] doReq2Buf() throws RemoteException {
        return payload.getBytes();
    }

    public String getContent() {
        return content;
    }

    @Override
    public int doBuf2Resp(byte[] buf, int errType) throws RemoteException {
        return 0;
    }

}

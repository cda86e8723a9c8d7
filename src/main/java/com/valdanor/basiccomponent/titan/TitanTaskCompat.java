/*
 * Routes a task wrapper to the new reporting path by its runtime type. Common-event and
 * invoke-report wrappers become app events on Titan's service proxy, with kAppEventFloatWindow and
 * kAppEventInvoke as their event types. Push-response wrappers become a Titan.confirmPush call.
 * Any other type is only logged with a stack trace.
 */
package com.valdanor.basiccomponent.titan;

import android.util.Log;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.jni.DataStructure.ETitanAppEventType;
import com.valdanor.basiccomponent.titan.task.CommonEventTaskWrapper;
import com.valdanor.basiccomponent.titan.task.InvokeReportTaskWrapper;
import com.valdanor.basiccomponent.titan.task.PushResponseTaskWrapper;
import com.valdanor.basiccomponent.titan.task.TitanTaskWrapper;

public class TitanTaskCompat {

    public static final String TAG = "TitanTaskCompat";

    public static void sendTaskUseNewProto(TitanTaskWrapper taskWrapper) {
        if (taskWrapper instanceof CommonEventTaskWrapper) {
            CommonEventTaskWrapper commonEventTaskWrapper = (CommonEventTaskWrapper) taskWrapper;
            // bizType becomes the event's second argument; the invoke branch below passes -1 in
            // that place instead.
            int bizType = commonEventTaskWrapper.getType();
            String payload = commonEventTaskWrapper.getBase64Content();
            PLog.i(TAG, "sendTaskUseNewProto CommonEventTaskWrapper bizType:%d, payload:%s", bizType, payload);
            // When the service proxy is null, the event is logged as an error and dropped.
            if (Titan.getServiceProxy() != null) {
                Titan.getServiceProxy().reportAppEvent(ETitanAppEventType.kAppEventFloatWindow, bizType, payload);
            } else {
                PLog.e(TAG, "Titan.getServiceProxy() is null");
            }
        } else if (taskWrapper instanceof InvokeReportTaskWrapper) {
            String payload = ((InvokeReportTaskWrapper) taskWrapper).getContent();
            if (Titan.getServiceProxy() != null) {
                Titan.getServiceProxy().reportAppEvent(ETitanAppEventType.kAppEventInvoke, -1, payload);
            } else {
                PLog.e(TAG, "Titan.getServiceProxy() is null");
            }
        } else if (taskWrapper instanceof PushResponseTaskWrapper) {
            // 具体 task 类型见 Titan.confirmPush
            PushResponseTaskWrapper pushResponseTaskWrapper = (PushResponseTaskWrapper) taskWrapper;
            PLog.i(TAG, "PushResponseTaskWrapper:%s", pushResponseTaskWrapper.toString());
            // Unlike the two event branches, this one does not check the service proxy before
            // calling.
            Titan.confirmPush(pushResponseTaskWrapper.getBizType(),
                pushResponseTaskWrapper.getMsgId(),
                pushResponseTaskWrapper.getPayload());
        } else {
            // A null taskWrapper fails every instanceof test and lands here. The new Exception is
            // built only to log the caller's stack and is never thrown.
            PLog.e(TAG, "other must not called in new proto, %s", Log.getStackTraceString(new Exception()));
        }
    }
}

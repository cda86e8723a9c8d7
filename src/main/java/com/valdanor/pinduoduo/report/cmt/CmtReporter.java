/*
 * Declares the Java bindings of a native reporting library as static native methods. It also holds
 * the RequestStatus codes passed back for a request, and the static callback that
 * InterfaceForCmtReportNative.makeReportDataAndSend reads before building any report.
 */
package com.valdanor.pinduoduo.report.cmt;

import com.valdanor.pinduoduo.marker.Marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CmtReporter {
    /**
     * Read without locking by makeReportDataAndSend. While null, that method does nothing; when
     * set, it must be a CrashReporter.CallbackImpl or the cast there throws ClassCastException.
     */
    public static Marker callback;

    /**
     * 请求状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestStatus {
        // 返回成功
        int CMT_REQUEST_RETURNED = 0;
        // 返回失败
        int CMT_REQUEST_FAILED = 1;
        // 返回失败，网络不可用
        int CMT_REQUEST_NO_NETWORK = 2;
    }

    public static native void init(String path);

    public static native void setClientVersion(String version);

    public static native void setReportStrategy(int reportMode, int minModeInBackground, int batchCnt, int minFreshIntervalInMills);

    public static native void setStorageExpires(boolean isStoreLimit, int expireTimeInSecs, int maxBytes);

    public static native void setAb(boolean isAbEnabled);

    public static native void flush(String flushStrategy);

    public static native void cmtByteDataCollect(String tableId, byte[] value);

    public static native void cmtByteDataCollectRapidly(String tableId, byte[] value);

    public static native void cmtDataCollect(String tableId, String value);

    public static native void cmtSendCallback(long requestId, String url, int status, long costTime);

    public static native void cmtFreeze();

    public static native void cmtUnFreeze(boolean needReport);
}

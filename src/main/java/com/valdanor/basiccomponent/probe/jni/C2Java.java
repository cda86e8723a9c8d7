/*
 * Static bridge that hands probe results, task reports, HTTP requests and client-IP queries to one
 * registered ICallBack. Each forwarding method reads the shared callBack field and passes its
 * arguments through unchanged. When no callback is set, the method only logs. When the callback
 * throws an Exception, the method logs its message instead of letting it escape. Until setCallBack
 * runs, every call is only logged.
 */
package com.valdanor.basiccomponent.probe.jni;

import androidx.annotation.Keep;

import com.tencent.mars.xlog.PLog;

@Keep
public class C2Java {
    public static final String TAG = "Probe.C2Java";
    /**
     * Shared by all four forwarding methods and replaced as a whole by setCallBack; null until
     * then.
     */
    public static ICallBack callBack;

    public interface ICallBack {
        void ReportProbeProfile(final int errorCode, final String report);
        void ReportProbeTask(final String requestId, final long time);
        void AsyncHttpRequest(final String httpRequest);
        String GetClientIp();
    }

    /**
     * Passing null puts every forwarding method back into its log-only path.
     */
    public static void setCallBack(final ICallBack iCallBack) {
        C2Java.callBack = iCallBack;
    }

    public static void ReportProbeProfile(final int errorCode, final String report) {
        try {
            if (callBack != null) {
                callBack.ReportProbeProfile(errorCode, report);
            } else {
                PLog.i(TAG, "callback is null.");
            }
        } catch (Exception e) {
            PLog.i(TAG, "ReportProbeProfile error. e:" + e.getMessage());
        }
    }

    public static void ReportProbeTask(final String requestId, final long time) {
        try {
            if (callBack != null) {
                callBack.ReportProbeTask(requestId, time);
            } else {
                PLog.i(TAG, "callback is null.");
            }
        } catch (Exception e) {
            PLog.i(TAG, "ReportProbeTask error. e:" + e.getMessage());
        }
    }

    public static void AsyncHttpRequest(final String httpRequest) {
        try {
            if (callBack != null) {
                callBack.AsyncHttpRequest(httpRequest);
            } else {
                PLog.i(TAG, "callback is null.");
            }
        } catch (Exception e) {
            PLog.i(TAG, "AsyncHttpRequest error. e:" + e.getMessage());
        }
    }

    /**
     * Returns the callback's value as it is. When no callback is set, or when the callback throws,
     * it returns an empty string instead.
     */
    public static String GetClientIp() {
        try {
            if (callBack != null) {
                return callBack.GetClientIp();
            } else {
                PLog.i(TAG, "callback is null.");
                return "";
            }
        } catch (Exception e) {
            PLog.i(TAG, "GetClientIp error. e:" + e.getMessage());
            return "";
        }
    }
}

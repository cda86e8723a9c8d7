/*
 * Records request and response details for API calls in a static map keyed by task id, but only
 * while monitoring is switched on. onApiStart creates the record from the method, request headers
 * and extras. onApiEnd takes the record out, adds the codes, response headers and a body copy,
 * then puts it back. getAndRemoveCodeInfo hands the finished record to a consumer and drops it.
 * All three are synchronized on the class, so calls for one task never interleave.
 */
package com.valdanor.basiccomponent.titan;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportApiCompat {

    private static final String TAG = "ReportApiCompat";
    /**
     * An entry lives from onApiStart until getAndRemoveCodeInfo, so a task whose record is never
     * fetched stays in the map.
     */
    private static ConcurrentHashMap<Long, ApiResultCodeInfo> taskIdCodeInfoMap = new ConcurrentHashMap<>();
    /**
     * Read on every start and end call; when false, both return without touching the map, so a
     * fetch returns null for a task started while monitoring was off.
     */
    private static boolean enableMonitorLongLinkResult = false;

    /**
     * Returns null when no record exists, for example when monitoring was off at start or the
     * record was already fetched.
     */
    public synchronized static ApiResultCodeInfo getAndRemoveCodeInfo(long taskId) {
        return taskIdCodeInfoMap.remove(taskId);
    }

    public synchronized static void onApiEnd(long taskId, int errorCode, int statusCode, HashMap<String, ArrayList<String>> header, byte[] body) {
        if (enableMonitorLongLinkResult) {
            // The record is removed here and re-put at the end, so an end with no prior start logs
            // a warning and stores nothing.
            ApiResultCodeInfo resultCodeInfo = taskIdCodeInfoMap.remove(taskId);
            if (resultCodeInfo == null) {
                Logger.w(TAG, "onApiEnd taskId:%d, errorCode:%d, statusCode:%d, but not found int taskIdCodeInfoMap", taskId, errorCode, statusCode);
                return;
            }
            resultCodeInfo.errorCode = errorCode;
            resultCodeInfo.statusCode = statusCode;
            if (body != null && body.length > 0) {
                int length = body.length;
                // The body is copied into a fresh array only when this flag is on (default true);
                // otherwise originBytes stays null, as it does for a null or empty body.
                if (AbTest.instance().isFlowControl("ab_enable_arraycopy_for_bizcode_56100", true)) {
                    byte[] originBytes = new byte[length];
                    System.arraycopy(body, 0, originBytes, 0, length);
                    resultCodeInfo.setOriginBytes(originBytes);
                }
            }
            if (header != null) {
                // The new map keeps later changes to the caller's map out of the record, though
                // the ArrayList values are still shared with it.
                resultCodeInfo.respHeaders = new HashMap<>(header);
            }
            taskIdCodeInfoMap.put(taskId, resultCodeInfo);
            Logger.d(TAG, "onApiEnd taskId:%d, resultCodeInfo:%s", taskId, resultCodeInfo.toString());
        }
    }

    public synchronized static void onApiStart(long taskId, String method, Map<String, ArrayList<String>> requestHeader, Map<String, String> extraMap) {
        if (enableMonitorLongLinkResult) {
            // errorCode and statusCode stay -1 until onApiEnd fills them.
            ApiResultCodeInfo resultCodeInfo = new ApiResultCodeInfo();
            if (requestHeader != null) {
                resultCodeInfo.reqHeaders = new HashMap<>(requestHeader);
            } else {
                Logger.w(TAG, "onApiStart taskId:%d requestHeader null");
            }
            resultCodeInfo.method = method;
            if (extraMap != null) {
                // Keys are matched exactly as apiPlatform and TraceId; a missing key leaves the
                // field null instead of the empty default.
                resultCodeInfo.apiPlatform = extraMap.get("apiPlatform");
                resultCodeInfo.traceId = extraMap.get("TraceId");
            }

            taskIdCodeInfoMap.put(taskId, resultCodeInfo);
            Logger.v(TAG, "onApiStart taskId:%d, requestHeader:%s", taskId, requestHeader);
        }
    }

    public static void setEnableMonitorLongLinkResult(boolean enable) {
        enableMonitorLongLinkResult = enable;
        Logger.i(TAG, "setEnableMonitorLongLinkResult:%s", enable);
    }

    public static final class ApiResultCodeInfo {
        public int errorCode = -1;
        public int statusCode = -1;
        @Nullable
        public HashMap<String, ArrayList<String>> reqHeaders;
        @Nullable
        public HashMap<String, ArrayList<String>> respHeaders;
        @Nullable
        public String apiPlatform = "";
        public String traceId = "";

        private byte[] originBytes = null;

        public String method = "";

        private void setOriginBytes(@Nullable byte[] originBytes) {
            this.originBytes = originBytes;
        }

        public String getMethod() {
            return method;
        }

        @Nullable
        public byte[] getOriginBytes() {
            return originBytes;
        }


        @SuppressWarnings("Contract")
        @Nullable
        public String getTraceId() {
            // Reads the first value of the request header x-b3-ptracer, not the traceId field set
            // from extras; returns null when the headers or that header are absent or empty.
            if (reqHeaders == null || reqHeaders.isEmpty()) {
                return null;
            }
            ArrayList<String> arrayList = reqHeaders.get("x-b3-ptracer");
            if (arrayList == null || arrayList.isEmpty()) {
                return null;
            }
            return arrayList.get(0);
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean isTracedByServer() {
            if (respHeaders == null || respHeaders.isEmpty()) {
                return false;
            }
            ArrayList<String> tracedList = respHeaders.get("x-b3-trace");
            // Example: the value "true|abc" splits into ["true", "abc"] and yields true, while
            // "1|abc" yields false, because Boolean.parseBoolean accepts only "true", ignoring
            // case.
            String xB3TraceVal = (tracedList == null || tracedList.isEmpty()) ? null : tracedList.get(0);
            boolean isTraced = false;
            if (xB3TraceVal != null) {
                String[] split = TextUtils.split(xB3TraceVal, "\\|");
                if (split != null && split.length > 0) {
                    isTraced = Boolean.parseBoolean(split[0]);
                }
            }
            Logger.v(TAG, "isTraced:%s, xB3TraceVal:%s, traceId:%s", isTraced, xB3TraceVal, getTraceId());
            return isTraced;
        }

        @NonNull
        @Override
        public String toString() {
            // Omits method, traceId and the body bytes.
            return "ApiResultCodeInfo{" +
                    "errorCode=" + errorCode +
                    ", statusCode=" + statusCode +
                    ", reqHeaders=" + reqHeaders +
                    ", respHeaders=" + respHeaders +
                    ", apiPlatform=" + apiPlatform +
                    '}';
        }
    }
}

/*
 * Bridges calls arriving from the native networking layer into Java: most private static methods
 * read the one registered ICallBack, forward their arguments to it, and turn a missing callback or
 * a thrown exception into a log entry plus a default result, so failures do not travel back to the
 * caller. Several methods first reshape their input: delimiter-encoded strings become maps or
 * LongLinkInfo, JSON becomes push or profile objects, and task results are copied before handing
 * off. ReportNativeTimestampGap and SendHttpRequest skip the callback and use the app delegate
 * from Titan. SendHttpRequest answers later and asynchronously through TitanLogic.OnHttpResponse,
 * keyed by the same seq. The only shared state is the static callBack set by setCallBack.
 */
package com.valdanor.basiccomponent.titan.jni;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ITitanAppDelegate;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.LongLinkInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanError;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizList;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushProfile;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanTaskReportStructure;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanUriResponse;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;

import app.util.StringHelper;
import titan.nova.NovaWrapper;

import java.util.HashMap;
import java.util.Map;

@Keep
public class C2Java {
    private static final String TAG = "Titan.C2Java";

    /**
     * Single shared receiver for almost every bridge method; null until setCallBack runs or after
     * it is given null. Each method reads it once into a local cbTmp, so the null check and the
     * call always see the same object even if setCallBack runs in between.
     */
    @Nullable
    static private ICallBack callBack;

    /**
     * Java-side receiver for the bridge methods below. Several of its methods take richer types
     * than the bridge receives, such as a push map, LongLinkInfo or a Map, which this class builds
     * by parsing strings first.
     */
    public interface ICallBack {
        @Nullable TitanDowngradeConfig GetDowngradeConfig();

        @Nullable TitanAppInfo GetTitanAppInfo();

        @NonNull HashMap<String, String> GetPreLinkShardKeyInfo(@Nullable String[] shardKeys);

        @Nullable String GetAppFilePath();

        @Nullable HashMap<String, String> GetCustomHeaders();

        void PrepareSessionConfig();

        void OnExtensionInfo(int type, @Nullable String value);

        /**
         * The boolean returned here becomes the bridge's return value; false is also the bridge's
         * fallback.
         */
        boolean OnTitanPush(@Nullable String host, @Nullable HashMap<Integer, TitanPushBizList> pushMap);

        /**
         * The int returned here is passed back unchanged; 0 is what the bridge returns when there
         * is no callback or it throws.
         */
        int OnTitanTaskEnd(long taskId, @Nullable TitanError error, @Nullable TitanUriResponse resp);

        void OnTitanError(@Nullable TitanError error);

        void OnCommonScheduleInfo(@Nullable String content);

        void OnTitanReportPush(@Nullable TitanPushProfile profile);

        boolean OnTitanReportMulticast(@Nullable String jsonStr);

        void DoMulticastSync(@Nullable String groupId, @Nullable String pushData, @Nullable byte[] extraData);

        boolean OnMulticastData(@Nullable String retData);

        void OnRefreshMulticastGroupList();

        void ReportConnectStatus(@Nullable String host, int seq, int status, @Nullable LongLinkInfo longlinkInfo);

        void ReportChannelState(final long sessionId, @Nullable String host, int seq, @Nullable final LongLinkInfo longlinkInfo);

        void ReportSession(int error_type, int error_code, @Nullable String remarks, int rtt, int send_bytes);

        void ReportTitanSession(@Nullable String host, int channelId, int connStatus, int connType, @Nullable String extend, int seq, int connCost);

        void ReportTask(@Nullable String taskRptString);

        void ReportTitanTask(@Nullable String host, boolean canRetry, @Nullable String jsonString, @Nullable String extend, long seq, boolean isSucess);

        void ReportErrorLog(@Nullable Map<String, String> log);

        void ReportLongLinkIP(int error_type, int error_code, @Nullable String ip, int port, int longlink_status);

        void ReportTitanProfile(final int task_id, @Nullable String reportjson, boolean isRealTime);
    }

    /**
     * Replaces the shared receiver. After null is passed, callback-based methods log and return
     * their fallback (null, "", false, 0, an empty or shard-key map, or nothing) instead of
     * failing.
     */
    public static void setCallBack(@Nullable ICallBack callBack_) {
        callBack = callBack_;
    }

    /**
     * Returns the callback's config, or null both when no callback is set and when the callback
     * throws.
     */
    static private TitanDowngradeConfig GetDowngradeConfig() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                // The exception is created but never thrown; printing its stack trace only records
                // where the missing callback was hit, and the caller still gets null.
                new NullPointerException("callback is null").printStackTrace();
                return null;
            } else {
                return cbTmp.GetDowngradeConfig();
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback GetDowngradeConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "GetDowngradeConfig");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return null;
    }

    /**
     * The two failure paths differ: a missing callback yields null, while a throwing callback
     * yields a new empty map, so a caller must handle both.
     */
    @Nullable
    static private HashMap<String, String> GetCustomHeaders() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
                return null;
            } else {
                return cbTmp.GetCustomHeaders();
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback GetCustomHeaders e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "GetCustomHeaders");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return new HashMap<>();
    }

    @NonNull
    static private HashMap<String, String> GetPreLinkShardKeyInfo(@Nullable String[] shardKeys) {
        HashMap<String, String> preLinkInfo = new HashMap<>();
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "GetPreLinkShardKeyInfo callback is null!");
                if (null != shardKeys) {
                    for (String shardKey : shardKeys) {
                        if (!TextUtils.isEmpty(shardKey)) {
                            preLinkInfo.put(shardKey, "");
                        }
                    }
                }

                return preLinkInfo;
            } else {
                // The callback's map replaces the local one and is returned as is, after being
                // logged at info level.
                preLinkInfo = cbTmp.GetPreLinkShardKeyInfo(shardKeys);
                Logger.i(TAG, "GetPreLinkShardKeyInfo:%s", preLinkInfo);
                return preLinkInfo;
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback  e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "GetPreLinkShardKeyInfo");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return preLinkInfo;
    }

    /**
     * Unlike its siblings, a thrown exception here is only logged and not passed to reportError;
     * both failure paths end with null.
     */
    static private TitanAppInfo GetTitanAppInfo() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "GetTitanAppInfo , but callback is null");
            } else {
                return cbTmp.GetTitanAppInfo();
            }
        } catch (Exception e) {
            Logger.e(TAG, "jni callback GetTitanAppInfo e:%s", Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Falls back to "" for a missing callback or an exception. A null from the callback itself
     * passes through unchanged.
     */
    static private String GetAppFilePath() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
                return "";
            } else {
                return cbTmp.GetAppFilePath();
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback  e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "GetAppFilePath");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
        return "";
    }

    /**
     * Only forwards the call; a missing callback or an exception just leaves the callback's
     * preparation undone after logging.
     */
    static private void PrepareSessionConfig() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.PrepareSessionConfig();
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "PrepareSessionConfig");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Arguments pass through by position, so the string named connTime here fills the callback's
     * extend parameter.
     */
    static private void ReportTitanSession(String host, int channelId, int connStatus, int connType, String connTime, int seq, int connCost) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "ReportTitanSession , but callback is null");
            } else {
                cbTmp.ReportTitanSession(host, channelId, connStatus, connType, connTime, seq, connCost);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback ReportTitanSession e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportTitanSession");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    static private void ReportSession(int error_type, int error_code, String ip, int port, int rtt) {
        // Logged at verbose level before the callback check, so a trace exists even when no
        // callback is set.
        Logger.v(TAG, "ReportSession java, error(%d, %d), ip:%s, port:%d, cost:%d", error_type, error_code, ip, port, rtt);
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "ReportSession callback is null");
            } else {
                cbTmp.ReportSession(error_type, error_code, ip, port, rtt);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportSession");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    static private void ReportLongLinkIP(int error_type, int error_code, String ip, int port, int status) {
        // Logged before the callback check, as in ReportSession, so the values are recorded
        // whatever happens next.
        Logger.v(TAG, "ReportLongLinkIP java, error(%d, %d), ip:%s, port:%d, rtt:%d", error_type, error_code, ip, port, status);
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "ReportLongLinkIP callback is null");
            } else {
                cbTmp.ReportLongLinkIP(error_type, error_code, ip, port, status);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportLongLinkIP");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Forwards type and data unchanged; no check is made on either value.
     */
    static private void OnExtensionInfo(int type, String data) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.OnExtensionInfo(type, data);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnExtensionInfo e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnExtensionInfo");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Returns false on any of three early paths before the callback runs: no callback, an empty
     * jsonStr, or a push map that fails to convert. Otherwise the callback's own boolean is
     * returned. The full jsonStr is logged at info level first.
     */
    static private boolean OnTitanPush(String host, String jsonStr) {
        try {
            Logger.i(TAG, "OnTitanPush host:%s jsonStr:%s", host, jsonStr);
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "OnTitanPush but callback is null, jsonStr:%s", jsonStr);
                return false;
            } else {
                if (TextUtils.isEmpty(jsonStr)) {
                    Logger.e(TAG, "OnTitanPush but jsonStr is empty");
                    return false;
                }

                // A null result marks JSON that could not be turned into the per-id push map the
                // callback expects.
                HashMap<Integer, TitanPushBizList> pushMap = TitanUtil.convertJniSerializePushToPushResp(jsonStr);
                if (pushMap == null) {
                    Logger.e(TAG, "OnTitanPush convert pushResp error, jsonStr:%s", jsonStr);
                    return false;
                }

                return cbTmp.OnTitanPush(host, pushMap);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnTitanPush e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnTitanPush");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return false;
    }

    /**
     * Hands the callback copies rather than the incoming objects, then returns its int result, or
     * 0 on a missing callback or an exception.
     */
    static private int OnTitanTaskEnd(long taskId, TitanError error, TitanUriResponse resp) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but callback is null", taskId);
            } else {
                // copy the native objects before handing them to the callback
                TitanError new_error = error == null ? null : new TitanError(error.errorType, error.errorCode, error.errorMsg, error.hasSend, error.sendState);

                TitanUriResponse new_resp = null;
                // A response is copied only when statusCode is positive. With statusCode 0 or -1
                // the callback gets null for resp even if a body or headers were present.
                if (resp != null && resp.statusCode > 0) {
                    new_resp = new TitanUriResponse();
                    new_resp.statusCode = resp.statusCode;
                    if (resp.body != null) {
                        // A fresh array filled with arraycopy, so the callback holds its own
                        // bytes, apart from the incoming array.
                        new_resp.body = new byte[resp.body.length];
                        System.arraycopy(resp.body, 0, new_resp.body, 0, resp.body.length);
                    }

                    if (resp.headers != null) {
                        // The map is new, but it holds the same key and value references as the
                        // incoming one.
                        new_resp.headers = new HashMap<>(resp.headers);
                    }
                }
                return cbTmp.OnTitanTaskEnd(taskId, new_error, new_resp);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnTitanTaskEnd e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnTitanTaskEnd");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return 0;
    }

    /**
     * Unlike OnTitanTaskEnd, the error object is passed through without copying.
     */
    static private void OnTitanError(TitanError error) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "OnTitanError , but callback is null");
            } else {
                cbTmp.OnTitanError(error);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnTitanError e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnTitanError");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Passes the raw JSON string through; any parsing is left to the callback.
     */
    static private void OnCommonScheduleInfo(String jsonStr) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.OnCommonScheduleInfo(jsonStr);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnCommonScheduleInfo e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnCommonScheduleInfo");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * The JSON is converted before the call, and whatever the conversion returns, including null,
     * is handed on; a parse failure that throws goes to the catch and the callback is not reached.
     */
    static private void OnTitanReportPush(String jsonStr) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                Logger.e(TAG, "OnTitanReportPush , but callback is null");
            } else {
                cbTmp.OnTitanReportPush(TitanUtil.convertJniSerializePushProfileStrToPushProfile(jsonStr));
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnTitanReportPush e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnTitanReportPush");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Returns the callback's answer, or false when no callback is set or it throws.
     */
    static private boolean OnTitanReportMulticast(@Nullable String jsonStr) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
                return false;
            } else {
                return cbTmp.OnTitanReportMulticast(jsonStr);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnTitanReportMulticast e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "DoMulticastSync");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }

        return false;
    }

    /**
     * Forwards all three values untouched; extraData is neither copied nor checked.
     */
    static private void DoMulticastSync(@Nullable String groupId, @Nullable String pushData, @Nullable byte[] extraData) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.DoMulticastSync(groupId, pushData, extraData);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback DoMulticastSync e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "DoMulticastSync");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Returns the callback's answer, or false when no callback is set or it throws.
     */
    static private boolean OnMulticastData(String retData) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
                return false;
            } else {
                return cbTmp.OnMulticastData(retData);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnMulticastData e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnMulticastData");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
        return false;
    }

    /**
     * Only forwards the call; a missing callback leaves a printed stack trace and nothing else.
     */
    static private void OnRefreshMulticastGroupList() {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.OnRefreshMulticastGroupList();
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback OnRefreshMulticastGroupList e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "OnRefreshMulticastGroupList");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Turns ip_roundtrip into a LongLinkInfo before forwarding. Given "a:1;b:2" it sets localIP a,
     * localPort "1", remoteIP b and remotePort "2", with ports kept as strings. Any other shape,
     * such as no ';' or extra ':' in a part, leaves the fields unset, yet the callback is still
     * called with that empty info. A null ip_roundtrip throws at split, which is caught and
     * reported, and the callback is not called.
     */
    static private void ReportConnectStatus(String host, int seq, int status, String ip_roundtrip) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                LongLinkInfo info = new LongLinkInfo();
                // expected format: "localIP:localPort;remoteIP:remotePort"
                String[] vals = ip_roundtrip.split(";");
                if (vals.length == 2) {
                    String localinfo = vals[0];
                    String remoteinfo = vals[1];

                    String[] local = localinfo.split(":");
                    String[] remote = remoteinfo.split(":");
                    // Both halves must split into exactly two parts; if either does not, neither
                    // side is filled in.
                    if (local.length == 2 && remote.length == 2) {
                        info.localIP = local[0];
                        info.localPort = local[1];

                        info.remoteIP = remote[0];
                        info.remotePort = remote[1];
                    }
                }
                cbTmp.ReportConnectStatus(host, seq, status, info);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportConnectStatus");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Same parsing and fallbacks as ReportConnectStatus, with sessionId passed along. The entry
     * log sits inside the try, so a failure there is also caught and reported.
     */
    static private void ReportChannelState(final long sessionId, String host, int seq, String ip_roundtrip) {
        try {
            Logger.i(TAG, "C2Java ReportChannelState:%d, host:%s, longlinkStatus:%d", sessionId, host, seq);
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                LongLinkInfo info = new LongLinkInfo();
                // expected format: "localIP:localPort;remoteIP:remotePort"
                String[] vals = ip_roundtrip.split(";");
                if (vals.length == 2) {
                    String localStr = vals[0];
                    String remoteStr = vals[1];

                    String[] local = localStr.split(":");
                    String[] remote = remoteStr.split(":");
                    if (local.length == 2 && remote.length == 2) {
                        info.localIP = local[0];
                        info.localPort = local[1];

                        info.remoteIP = remote[0];
                        info.remotePort = remote[1];
                    }
                }
                cbTmp.ReportChannelState(sessionId, host, seq, info);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportChannelState");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Passes the report string through unchanged.
     */
    static private void ReportTask(String jsonString) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.ReportTask(jsonString);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback ReportTask e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportTask");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Arguments pass by position, so taskId fills the callback's seq parameter.
     */
    static private void ReportTitanTask(String host, boolean canRetry, String jsonString, String extend, long taskId, boolean isSucess) {
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                cbTmp.ReportTitanTask(host, canRetry, jsonString, extend, taskId, isSucess);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback ReportTitanTask e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportTitanTask");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Ids 101 to 107 skip the callback entirely. Their JSON is parsed and reported through
     * NovaWrapper on a background thread, and isRealTime is ignored for them. An empty reportjson
     * for those ids is dropped without a log. Every other id goes to the callback together with
     * isRealTime.
     */
    static private void ReportTitanProfile(final int task_id, final String reportjson, boolean isRealTime) {
        try {
            // ids 101..107 are reported directly to nova on a background thread
            if (task_id == 101 || task_id == 102 || task_id == 103 || task_id == 104 || task_id == 105 || task_id == 106 || task_id == 107) {
                if (!TextUtils.isEmpty(reportjson)) {
                    // Work inside run() happens after this method returns, so the outer catch
                    // cannot see its failures; run() therefore catches Throwable itself and only
                    // logs it.
                    ThreadRegistry.dispatchToBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null parse result skips the report; the structure's fields are
                                // passed on by their names as they stand.
                                TitanTaskReportStructure structure = JSONFormatUtils.fromJson(reportjson, TitanTaskReportStructure.class);
                                if (structure != null) {
                                    NovaWrapper.getNovaDelegate().ReportNovaProfile(task_id, structure.tags, structure.fileds, structure.values);
                                }
                            } catch (Throwable e) {
                                Logger.e(TAG, "ReportTitanProfile:json:parse:error:%s", e.getMessage());
                            }
                        }
                    });
                }
            } else {
                ICallBack cbTmp = callBack;
                if (null == cbTmp) {
                    Logger.e(TAG, "ReportTitanProfile , but callback is null");
                } else {
                    cbTmp.ReportTitanProfile(task_id, reportjson, isRealTime);
                }
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback ReportTitanProfile e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportTitanProfile");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Parses log as items split on '#', each split on '@' into a key and a value. "a@1#b@2#c"
     * gives {a=1, b=2}, and "c" is logged as malformed. "a@" also fails, because split drops the
     * trailing empty part and leaves one element. Items with two '@' are rejected, and a repeated
     * key keeps the last value. An empty log gives an empty map that is still forwarded.
     */
    static private void ReportErrorLog(String log) {
        // String.valueOf lets a null log be printed; the later split on null then throws, and the
        // catch reports it.
        StringHelper.logInfo("ReportErrorLog, info:", String.valueOf(log), TAG);
        try {
            ICallBack cbTmp = callBack;
            if (null == cbTmp) {
                new NullPointerException("callback is null").printStackTrace();
            } else {
                HashMap<String, String> dataMap = new HashMap<>();

                // items are separated by '#', key and value by '@'
                String[] items = log.split("#");
                for (String item : items) {
                    String[] keyValue = item.split("@");
                    if (keyValue.length == 2) {
                        dataMap.put(keyValue[0], keyValue[1]);
                    } else {
                        Logger.e(TAG, "error fomat, item:" + item);
                    }
                }
                cbTmp.ReportErrorLog(dataMap);
            }
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback  e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportErrorLog");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Goes to the NTP service delegate from Titan's app delegate, not to callBack. Any failure,
     * including a missing delegate, is caught and reported. The log labels after as gap and base
     * as netCost.
     */
    static private void ReportNativeTimestampGap(long after, long base) {
        Logger.d(TAG, "ReportNativeTimestampGap:gap:%d, netCost:%d", after, base);
        try {
            Titan.getAppDelegate().getNTPServiceDelegate().reportNativeTimestampGap(after, base);
        } catch (Exception e) {
            HashMap<String, String> errMap = StringHelper.logErrorAndMap(TAG, "jni callback e:%s", new Object[]{Log.getStackTraceString(e)}, "c2java", "ReportNativeTimestampGap");
            errMap.put("exeption", e.toString());
            reportError(errMap);
        }
    }

    /**
     * Checks and decodes the request, sends it through the app's HTTP delegate, and answers later
     * by calling TitanLogic.OnHttpResponse with the same seq. On the early returns for an empty
     * url or method, and for a rejected method, OnHttpResponse is not called for that seq.
     */
    static private void SendHttpRequest(final long seq, final String method, final String url, String headerStr, byte[] body) {
        Logger.i(TAG, "SendHttpRequest id:%d, url:%s", seq, url);

        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "SendHttpRequest but url is emtpy");
            return;
        }

        if (TextUtils.isEmpty(method)) {
            Logger.e(TAG, "SendHttpRequest but method is emtpy, use post");
            return;
        }

        // headers are serialized as "key::::value;;;;key::::value"
        HashMap<String, String> headerMap = new HashMap<>();
        if (!TextUtils.isEmpty(headerStr)) {
            String[] valArray = headerStr.split(";;;;");
            for (String val : valArray) {
                String[] split = val.split("::::");
                if (split != null && split.length == 2) {
                    headerMap.put(split[0], split[1]);
                } else {
                    Logger.w(TAG, "id:%d, url:%s, header split error, headerStr:%s", seq, url, headerStr);
                }
            }
        } else {
            Logger.i(TAG, "headerStr is empty");
        }

        // A POST without a body only triggers a warning; the request is still sent.
        if ((body == null || body.length <= 0) && method.equalsIgnoreCase("POST")) {
            Logger.w(TAG, "id:%d, url:%s, POST but no body.", seq, url);
        }

        // Upper-casing first lets "post" or "Get" pass the check below. Only GET, POST, OPTION and
        // PUT are sent; anything else is logged and dropped.
        String upperMethod = method.toUpperCase();
        if (upperMethod.equals("GET") || upperMethod.equals("POST") || upperMethod.equals("OPTION") || upperMethod.equals("PUT")) {
            Titan.getAppDelegate().getHttpRequestDelegate().sendHttpRequest(upperMethod, url, headerMap, body, null, new ITitanAppDelegate.IHttpRequestCallback() {
                @Override
                public void onFailure(Exception e) {
                    Logger.e(TAG, "id:%d ,url:%s");
                    // Failure is reported with status -1 and null headers and body, so the
                    // receiver can tell it apart from a real HTTP status.
                    TitanLogic.OnHttpResponse(seq, -1, null, null);
                }

                @Override
                public void onResponse(int satusCode, Map<String, String> responseHeaders, byte[] responseBody) {
                    Logger.i(TAG, "id:%d, url:%s,satusCode:%d responseHeaders:%s", seq, url, satusCode, responseHeaders != null ? responseHeaders.toString() : null);
                    // Rebuilds the response headers in the same "::::" and ";;;;" encoding used
                    // for the request, skipping entries with an empty key or value. {A=1, B=""}
                    // becomes "A::::1;;;;" with the trailing separator kept.
                    StringBuilder headerStr = new StringBuilder();
                    if (responseHeaders != null) {
                        for (String key : responseHeaders.keySet()) {
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(responseHeaders.get(key))) {
                                headerStr.append(key).append("::::").append(responseHeaders.get(key)).append(";;;;");
                            }
                        }
                    } else {
                        Logger.e(TAG, "onResponse  headers is null");
                    }
                    // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own
                    // catch; it is only logged and no answer is retried. Any other exception leads
                    // to a second call with status -2 and null data.
                    try {
                        TitanLogic.OnHttpResponse(seq, satusCode, headerStr.toString(), responseBody);
                    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                        Logger.w(TAG, "id:%d, url:%s, onResponse e:%s", seq, url, Log.getStackTraceString(unsatisfiedLinkError));
                    } catch (Exception e) {
                        Logger.w(TAG, "id:%d, url:%s, onResponse e:%s, tid:%d", seq, url, Log.getStackTraceString(e), Thread.currentThread().getId());
                        TitanLogic.OnHttpResponse(seq, -2, null, null);
                    }
                }
            });
        } else {
            Logger.e(TAG, "invalid method:%s", upperMethod);
        }
    }

    /**
     * Only logs the map at error level; nothing else receives it.
     */
    private static void reportError(Map<String, String> dataMap) {
        Logger.e(TAG, "dataMap:%s", (null == dataMap ? "null" : dataMap.toString()));
    }
}

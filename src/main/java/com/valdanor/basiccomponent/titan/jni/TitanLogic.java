/*
 * Forwards networking, DNS/GSLB, long-link, push and configuration calls from app code to the
 * Java2C entry points, and turns their string replies into DataStructure objects with JsonUtils.
 * Nearly every public method follows the same steps. It checks TitanSoManager.isSoLoadSucc() and
 * returns a fixed fallback when that is false. Otherwise it calls Java2C, and on any Throwable it
 * logs the stack trace and hands a map to reportError, so the caller gets the fallback rather than
 * an exception. Shared static state holds the init flag that Start requires, the PULL_LIVE flag
 * passed to Start, the last default shard info sent, and one-shot flags for native log
 * registration and for the AB, KV and experiment sync. init has to run before Start, or Start
 * throws.
 */
package com.valdanor.basiccomponent.titan.jni;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mars.comm.PlatformComm;
import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.TitanConfigManager;
import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.internal.TitanSoManager;
import com.valdanor.basiccomponent.titan.jni.DataStructure.AllRedirectInfoItem;
import com.valdanor.basiccomponent.titan.jni.DataStructure.MulticastGroupInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.NetworkConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StBannerConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHeartbeatConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHostByNameFromNovaResult;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHostRedirectInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHostResolveResult;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHttpDnsConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StPreLinkShardInfoItem;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanSyncRequest;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanUriRequest;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import app.util.StringHelper;
import titan.nova.NovaWrapper;
import config.api.ConfigChangeListener;
import exp.listener.AbTestListener;
import exp.listener.ExpKeyChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class TitanLogic {
    private static final String TAG = "TitanLogic";
    /**
     * Lock for the double-checked, one-time registration in RegisterNativeXlog; it is used nowhere
     * else, so it does not block other calls.
     */
    private static final Object registerXlogLock = new Object();
    /**
     * Lock for the one-time AB, KV and experiment sync in initAndRegisterTitanAbAndConfig; a
     * second caller waits here until the first has finished registering listeners.
     */
    private static final Object registerTitanAbAndConfigLock = new Object();
    /**
     * Passed to Java2C as the last argument of confirmPush and reportAppEvent. It starts empty and
     * nothing in this class assigns it, so those calls send whatever other code has stored here by
     * then.
     */
    public static String MAIN_LONG_LINK_HOST = "";
    public static String MULTICAST_LONG_LINK_HOST = "";
    private static final int TITAN_NETWORK_CHANGE_CMTV_ID = 10747;
    /**
     * Last shard info that OnDefaultShardInfoChange sent to Java2C; compared with equals so that
     * repeating the same info is dropped before it reaches Java2C.
     */
    private static StShardInfo lastDefaultShardInfo;
    private static TitanAppInfo lastSetAppInfo;
    /**
     * Set only after Java2C.RegisterNativeXlog returns normally, so a registration that throws
     * leaves it false and the next call tries again.
     */
    private static boolean hasRegisterXlog;
    /**
     * Sent to Java2C.Start as it stands at that moment; OnForeground(true) resets it to false, and
     * because it is public, other code may set it before Start.
     */
    public static boolean PULL_LIVE = false;
    /**
     * Set at the end of the sync in initAndRegisterTitanAbAndConfig whatever the key lists held,
     * so after the first run the method does nothing.
     */
    private static boolean hasRegisterTitanAbAndConfig;

    public final static class TitanExtensionHandlerType {
        public static final int KTitanEhDefalult = 0x0;
        public static final int KTitanEhClientIpInfo = 0x1;
        public static final int KTitanEhCustomHeader = 0x2;//自定义的扩展頭
    }

    public final static class TLonglinkTaskSendState {
        public static final int kTaskNotSure = 0;       // 发送状态未定
        public static final int kTaskNotGlb = 1;        //未到global
        public static final int kTaskReachGlb = 2;      //到达global
    }

    /**
     * IP 协议栈类型
     */
    public final static class IPStackType {
        public final static int UNKNOW = 0x0;
        public final static int IPV4 = 0x1;
        public final static int IPV6 = 0x2;
        /**
         * Equals IPV4 | IPV6 (0x1 | 0x2 = 0x3), so each stack can be tested with a bit mask;
         * CheckLocalIpStack falls back to UNKNOW (0) when the library is missing or the call
         * throws.
         */
        public final static int IPV6AndIPV4 = 0x3;
    }

    public final static int MAIN_LONG_LINK_TYPE = 1;
    public final static int MULTICAST_LONG_LINK_TYPE = 2;
    public final static int IDC_LONG_LINK_TYPE = 3;

    /**
     * Written by init and read by Start; volatile so that a Start on another thread sees the write
     * made by init without extra locking.
     */
    private static volatile boolean hasInitialized;

    /**
     * An empty or null ip is rejected before the load check, so it logs an error even when the
     * library is missing; needRecon goes through unchanged.
     */
    public static void BannerUpdateIp(@Nullable String ip, boolean needRecon) {
        try {
            if (TextUtils.isEmpty(ip)) {
                Logger.e(TAG, "BannerUpdateIp ip is null");
                return;
            }
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.BannerUpdateIp:%s but so not load succ", ip);
                return;
            }
            Java2C.BannerUpdateIp(ip, needRecon);
        } catch (Throwable e) {
            // Error path shared by most methods: StringHelper.logErrorAndMap gets the tag, a
            // format with the stack trace and the method name pair, the stack trace is added under
            // exceptionStr, and reportError logs the result. Nothing is rethrown, so the method
            // falls through to its fallback return.
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.BannerUpdateIp e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.BannerUpdateIp");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * The load check runs before the null check, so a null map with the library missing logs the
     * load warning rather than the null one.
     */
    public static void BatchRefreshGslb(HashMap<String, StShardInfo> infos) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.BatchRefreshGslb but so not load succ");
                return;
            }
            // Only null is filtered; an empty map is still sent to Java2C, unlike the Batch update
            // methods below, which drop empty maps.
            if (infos == null) {
                Logger.i(TAG, "BatchRefreshGslb map is null");
                return;
            }
            Java2C.BatchRefreshGslb(infos);
        } catch (Throwable e) {
            // Logs through PLog and builds the error map by hand with the keys method and
            // exceptionStr instead of going through StringHelper.logErrorAndMap.
            PLog.e(TAG, "TitanLogic.BatchRefreshGslb e:%s", Log.getStackTraceString(e));
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("method", "TitanLogic.BatchRefreshGslb");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Sends a whole batch of AB switch values in one Java2C call; initAndRegisterTitanAbAndConfig
     * uses it for the first sync, and UpdateAbConfig carries later single changes.
     */
    public static void BatchUpdateAbConfig(HashMap<String, Boolean> maps) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.BatchUpdateAbConfig but so not load succ");
                return;
            }
            // A null or empty map returns silently, whereas the KV and experiment batches log an
            // error for the same case.
            if (null == maps || maps.size() <= 0) {
                return;
            }
            Java2C.BatchUpdateAbConfig(maps);
            // Logged only after Java2C returns, so a batch that threw leaves no info line, only
            // the error map.
            Logger.i(TAG, "BatchUpdateAbConfig:%s", maps);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.BatchUpdateAbConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.BatchUpdateAbConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * String-valued counterpart of BatchUpdateAbConfig for experiment values, fed by
     * initAndRegisterTitanAbAndConfig on first sync.
     */
    public static void BatchUpdateExpConfig(HashMap<String, String> expMaps) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.BatchUpdateExpConfig but so not load succ");
                return;
            }
            // initAndRegisterTitanAbAndConfig passes an empty map when the key list had no
            // non-empty keys; that case ends here with an error log and no Java2C call.
            if (null == expMaps || expMaps.size() <= 0) {
                Logger.e(TAG, "expMaps is null");
                return;
            }
            Java2C.BatchUpdateExpConfig(expMaps);
            Logger.i(TAG, "BatchUpdateExpConfig:%s", expMaps);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.BatchUpdateExpConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.BatchUpdateExpConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Batch form of UpdateKVConfig, with the same empty-map rule as BatchUpdateExpConfig: null or
     * empty stops before Java2C.
     */
    public static void BatchUpdateKVConfig(HashMap<String, String> configMaps) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.BatchUpdateKVConfig but so not load succ");
                return;
            }
            if (null == configMaps || configMaps.size() <= 0) {
                Logger.e(TAG, "configMaps is null");
                return;
            }
            Java2C.BatchUpdateKVConfig(configMaps);
            Logger.i(TAG, "BatchUpdateKVConfig:%s", configMaps);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.BatchUpdateKVConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.BatchUpdateKVConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void CancelDns(String host) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.CancelDns but so not load succ");
                return;
            }
            // Logged before the call, so the line appears even when Java2C then throws; host
            // itself is not checked for null or empty here.
            Logger.i(TAG, "CancelDns:%s", host);
            Java2C.CancelDns(host);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.CancelDns e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.CancelDns");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void CancelTitanTask(long taskId) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.CancelTitanTask but so not load succ");
            }
            Java2C.CancelTitanTask(taskId);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.CancelTitanTask e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.CancelTitanTask");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Returns one of the IPStackType codes from Java2C, or UNKNOW when the library is missing or
     * the call throws, so a failure reads the same as a stack that could not be determined.
     */
    public static int CheckLocalIpStack() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.CheckLocalIpStack but so not load succ");
                return IPStackType.UNKNOW;
            }
            Logger.i(TAG, "CheckLocalIpStack");
            return Java2C.CheckLocalIpStack();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.CheckLocalIpStack e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.CheckLocalIpStack");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return IPStackType.UNKNOW;
    }

    public static void ClearBlackIps(String bizHost) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.ClearBlackIps but so not load succ");
                return;
            }
            Logger.i(TAG, "ClearBlackIps:host:%s", bizHost);
            Java2C.ClearBlackIps(bizHost);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.ClearBlackIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.ClearBlackIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void ClearWhiteIps(String bizHost) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.ClearWhiteIps but so not load succ");
                return;
            }
            Logger.i(TAG, "ClearWhiteIps:host:%s", bizHost);
            Java2C.ClearWhiteIps(bizHost);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.ClearWhiteIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.ClearWhiteIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void DoTitanSync(TitanSyncRequest titanSyncRequest) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.DoTitanSync but so not load succ");
            }
            Java2C.DoTitanSync(titanSyncRequest);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.DoTitanSync e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.DoTitanSync");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Returns the AB key list as a JSON string array, which initAndRegisterTitanAbAndConfig
     * parses; null when the library is missing or the call throws, which that caller handles like
     * an empty string.
     */
    public static String GetAbTestKeyList() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetAbTestKeyList but so not load succ");
                return null;
            }
            return Java2C.GetAbTestKeyList();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetAbTestKeyList e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetAbTestKeyList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return null;
    }

    /**
     * Needs both the library and NovaWrapper.initialized, and returns null when either is missing.
     * Otherwise it passes all seven arguments to Java2C, gets a JSON array string back and parses
     * it into AllRedirectInfoItem objects. If the call or the parse throws, the list stays null
     * and the error goes to reportError.
     */
    @Nullable
    public static List<AllRedirectInfoItem> GetAllBizRedirectInfo(String host, String shardKey,
                                                                  String shardBiz, String preLoadBiz,
                                                                  List<String> preloadBizList, int syncTime, boolean allowExpired) {
        List<AllRedirectInfoItem> allRedirectInfoItemList = null;
        // Starts empty so that the final log line prints "" when Java2C never ran or threw before
        // returning.
        String result = "";
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetHostByNameFromNova but so not load succ");
                return null;
            }
            // Unlike GetGslbRedirectInfo, this Nova check runs before Java2C, so with Nova down
            // nothing is asked of Java2C at all.
            if (!NovaWrapper.initialized) {
                Logger.w(TAG, "GetAllBizRedirectInfo nova not init!");
                return null;
            }
            Logger.i(TAG, "GetAllBizRedirectInfo:origin:%s,shardKey:%s,shardValue:%s,shardBizUnit:%s,preloadBizList:%s ,syncTime:%d allowExpired:%s", host, shardKey, shardBiz, preLoadBiz, preloadBizList, syncTime, allowExpired);
            result = Java2C.GetAllBizRedirectInfo(host, shardKey, shardBiz, preLoadBiz, preloadBizList, syncTime, allowExpired);
            // A malformed reply makes fromJsonList throw into the catch below, leaving
            // allRedirectInfoItemList null while result still holds the raw string for the log.
            allRedirectInfoItemList = JsonUtils.fromJsonList(result, AllRedirectInfoItem.class);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetAllBizRedirectInfo e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetAllBizRedirectInfo");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        // Placed after the try so that both the parsed list and the raw reply are logged on
        // success and on failure alike.
        Logger.i(TAG, "GetAllBizRedirectInfo result:%s,originReslut:%s", allRedirectInfoItemList, result);
        return allRedirectInfoItemList;
    }

    /**
     * false is also the fallback, so a missing library or a failed call reads the same as GSLB not
     * being closed.
     */
    public static boolean GetCloseGslb() {
        boolean result = false;
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetCloseGslb but so not load succ");
                return result;
            }
            result = Java2C.GetCloseGslb();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetCloseGslb e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetCloseGslb");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        // Reached on every path past the load check, including after a caught failure, so the log
        // shows the fallback false in that case.
        Logger.i(TAG, "GetCloseGslb:%s", result);
        return result;
    }

    /**
     * Unlike GetAbTestKeyList, GetExpKeyList and GetKVKeyList, whose fallback is null, this one
     * returns an empty string when the library is missing or the call throws.
     */
    public static String GetDowngradeKeyList() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetDowngradeKeyList but so not load succ");
                return "";

            }
            return Java2C.GetDowngradeKeyList();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetDowngradeKeyList e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetDowngradeKeyList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return "";

    }

    /**
     * Returns the experiment key list as a JSON string array; null on failure, which
     * initAndRegisterTitanAbAndConfig treats like an empty string.
     */
    public static String GetExpKeyList() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetExpKeyList but so not load succ");
                return null;
            }
            return Java2C.GetExpKeyList();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetExpKeyList e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetExpKeyList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return null;
    }

    /**
     * Uses gslbcache as a status code: -1 when the library is missing, -2 when NovaWrapper is not
     * initialized. Unlike GetHostByNameFromNova and ResolveHostByGslb, the Java2C call runs before
     * the Nova check, so with Nova down the parsed answer is kept but marked -2. A null parse in
     * that case is replaced by an empty object so there is something to mark.
     */
    public static StHostRedirectInfo GetGslbRedirectInfo(String host, String
            shardKey, String shardBiz, String preLoadShardBiz, List<String> preLoadBizList, int syncTime, boolean allowExpired) {
        // Preallocated so the missing-library return has an object on which to set -1.
        StHostRedirectInfo stHostRedirectInfo = new StHostRedirectInfo();
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetGslbRedirectInfo but so not load succ");
                stHostRedirectInfo.gslbcache = -1;
                return stHostRedirectInfo;
            }
            Logger.i(TAG, "GetGslbRedirectInfo:host:%s,shardKey:%s,shardValue:%s,shardBiz:%s,preLoadBizList:%s,syncTime:%d,allowExpired:%s", host, shardKey, shardBiz, preLoadShardBiz, preLoadBizList, syncTime, allowExpired);
            String result = Java2C.GetGslbRedirectInfo(host, shardKey, shardBiz, preLoadShardBiz, preLoadBizList, syncTime, allowExpired);
            // If JsonUtils returns null and Nova is initialized, that null is what the method
            // returns.
            stHostRedirectInfo = JsonUtils.fromJson(result, StHostRedirectInfo.class);
            // Runs after Java2C, so the answer from Java2C survives and only gets tagged -2,
            // whereas the other Nova lookups return an empty result before calling Java2C.
            if (!NovaWrapper.initialized) {
                if (null == stHostRedirectInfo) {
                    stHostRedirectInfo = new StHostRedirectInfo();
                }
                stHostRedirectInfo.gslbcache = -2;
                Logger.w(TAG, "GetGslbRedirectInfo nova not init!");
            }
            Logger.i(TAG, "GetGslbRedirectInfo:originHost:%s result:%s", host, result);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetGslbRedirectInfo e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetGslbRedirectInfo");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        // A null result is printed as an empty string.
        Logger.d(TAG, "GetGslbRedirectInfo result:%s", null != stHostRedirectInfo ? stHostRedirectInfo : "");
        return stHostRedirectInfo;
    }

    /**
     * Passes the hostname, a protocol type and a timeout (logged as milliseconds) to Java2C and
     * returns its string; "" when the library is missing or the call throws, so an empty result
     * can mean either failure or no answer.
     */
    public static String GetHostByName(String hostname, int ipprotoType, long timeout) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetHostByName but so not load succ");
                return "";
            }
            Logger.i(TAG, "hostName:%s,ipStackType:%d,timeoutMillsec:%d", hostname, ipprotoType, timeout);
            return Java2C.GetHostByName(hostname, ipprotoType, timeout);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetHostByName e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetHostByName");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return "";
    }

    /**
     * Follows the same status convention as ResolveHostByGslb: gslbcache -1 for a missing library
     * and -2 for NovaWrapper not initialized, both returned before Java2C runs. The eighteen
     * arguments go to Java2C in the order listed, and the JSON reply is parsed into
     * StHostByNameFromNovaResult.
     */
    @Nullable
    public static StHostByNameFromNovaResult
    GetHostByNameFromNova(String host, String shardKey, String shardBiz, String preLoadShardBiz,
                          List<String> preLoadList, int supportProtoType, boolean preferIpv6, boolean
                                  allowExpired, int bizType, int localdnstimeout, boolean syncReq, int gslbTimeout, int
                                  httpdnsTimeout, boolean needBan, boolean keepOne, boolean sortByScore,
                          int ipCount, int allowSourcetype) {
        StHostByNameFromNovaResult stHostByNameFromNovaResult = new StHostByNameFromNovaResult();
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetHostByNameFromNova but so not load succ");
                // -1 marks a missing library here as in GetGslbRedirectInfo and ResolveHostByGslb.
                stHostByNameFromNovaResult.gslbcache = -1;
                return stHostByNameFromNovaResult;
            }
            if (!NovaWrapper.initialized) {
                Logger.w(TAG, "GetHostByNameFromNova nova not init!");
                // -2 marks Nova not initialized; this return happens before Java2C, so no lookup
                // is attempted.
                stHostByNameFromNovaResult.gslbcache = -2;
                return stHostByNameFromNovaResult;
            }
            Logger.i(TAG, "GetHostByNameFromNova:host:%s,shardKey:%s,shardValue:%s,shardBizUnit:%s,preloadBizList:%s ," +
                            "supportIpType:%s, ipv6First:%s, allowExpired:%s,bizType:%d,localDnstimeout:%d," +
                            "isSyncReq:%s,gslbTimeout:%d,httpdnsTimeout:%d, needBan:%s keepOne:%s sortByScore:%s ipCount:%d allowSourcetype:%d",
                    host, shardKey, shardBiz, preLoadShardBiz, preLoadList, supportProtoType, preferIpv6, allowExpired,
                    bizType, localdnstimeout, syncReq, gslbTimeout, httpdnsTimeout, needBan, keepOne, sortByScore, ipCount, allowSourcetype);
            String result = Java2C.GetHostByNameFromNova(host, shardKey, shardBiz, preLoadShardBiz, preLoadList, supportProtoType, preferIpv6, allowExpired, bizType, localdnstimeout, syncReq, gslbTimeout, httpdnsTimeout, needBan, keepOne, sortByScore, ipCount, allowSourcetype);
            // If the Java2C call throws, the preallocated result is returned with no status mark;
            // if JsonUtils returns null, that null replaces it and is returned despite the
            // preallocation.
            stHostByNameFromNovaResult = JsonUtils.fromJson(result, StHostByNameFromNovaResult.class);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetHostByNameFromNova e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetHostByNameFromNova");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        Logger.d(TAG, "GetHostByNameFromNova result:%s", stHostByNameFromNovaResult);
        return stHostByNameFromNovaResult;
    }

    /**
     * Returns the KV config key list as a JSON string array, or null on failure;
     * initAndRegisterTitanAbAndConfig registers a config listener for each key in it.
     */
    public static String GetKVKeyList() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.GetKVKeyList but so not load succ");
                return null;
            }
            return Java2C.GetKVKeyList();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.GetKVKeyList e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.GetKVKeyList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return null;
    }

    /**
     * Returns true only when Java2C.Init returns without throwing; false covers both a missing
     * library and any failure, so callers cannot tell them apart by the result.
     */
    public static boolean Init(@NonNull StNovaSetupConfig stNovaSetupConfig) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.Init but so not load succ");
                return false;
            }
            // Calling toString makes a null config throw inside the try, which the catch turns
            // into false.
            Logger.i(TAG, "Init:StNovaSetupConfig:%s", stNovaSetupConfig.toString());
            Java2C.Init(stNovaSetupConfig);
            return true;
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.Init e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.Init");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
            return false;
        }
    }

    /**
     * false is the fallback for both a missing library and a failed call, so it reads the same as
     * a session that is not ready.
     */
    public static boolean IsSessionReady(String cgiPath, boolean validServerIp) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.IsSessionReady but so not load succ");
                return false;
            }
            return Java2C.IsSessionReady(cgiPath, validServerIp);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.IsSessionReady e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.IsSessionReady");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return false;
    }

    public static void MakeSureLonglinkConnected(String biz) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.MakeSureLonglinkConnected but so not load succ");
            }
            Java2C.MakeSureLonglinkConnected(biz);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.MakeSureLonglinkConnected e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.MakeSureLonglinkConnected");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * enLinkId, bizHost and netChanged go to Java2C unchecked; MulticastLeaveGroup below takes the
     * same link id and host without the flag.
     */
    public static void MulticastEnterGroup(int enLinkId, String bizHost, boolean netChanged) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.MulticastEnterGroup but so not load succ");
                return;
            }
            Java2C.MulticastEnterGroup(enLinkId, bizHost, netChanged);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.MulticastEnterGroup e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.MulticastEnterGroup");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void MulticastLeaveGroup(int enLinkId, String bizHost) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.MulticastLeaveGroup but so not load succ");
                return;
            }
            Java2C.MulticastLeaveGroup(enLinkId, bizHost);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.MulticastLeaveGroup e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.MulticastLeaveGroup");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnAppInfoChange() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnAppInfoChange but so not load succ");
                return;
            }
            Java2C.OnAppInfoChange();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnAppInfoChange e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnAppInfoChange");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Dedupes against lastDefaultShardInfo, so a repeat of the info last sent is dropped. Only
     * info with a non-empty shardKey and a non-null shardValue is recorded and sent; anything else
     * is dropped without a log line and does not replace the stored value.
     */
    public static void OnDefaultShardInfoChange(@NonNull StShardInfo info) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnDefaultShardInfoChange but so not load succ");
                return;
            }
            if (info.equals(lastDefaultShardInfo)) {
                Logger.w(TAG, "ignore this OnDefaultShardInfoChange:%s", lastDefaultShardInfo);
                return;
            }
            if (!TextUtils.isEmpty(info.shardKey) && info.shardValue != null) {
                Logger.i(TAG, "OnDefaultShardInfoChange:shardInfo%s", info);
                // Stored before the Java2C call, so if that call throws the info still counts as
                // sent and passing the same info again is ignored.
                lastDefaultShardInfo = info;
                Java2C.OnDefaultShardInfoChange(info.shardKey, info.shardValue);
            }
        } catch (Throwable e) {
            PLog.e(TAG, "TitanLogic.OnDefaultShardInfoChange e:%s", Log.getStackTraceString(e));
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("method", "TitanLogic.OnDefaultShardInfoChange");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Coming to the foreground clears PULL_LIVE before Java2C is told, so a later Start sends
     * false; going to the background leaves the flag as it is.
     */
    public static void OnForeground(boolean isForeground) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnForeground but so not load succ");
                return;
            }
            if (isForeground) {
                PULL_LIVE = false;
                Logger.i(TAG, "PULL_LIVE set false because of foreground true!");
            }
            Java2C.OnForeground(isForeground);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnForeground e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnForeground");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }


    /**
     * Separate path from OnForeground for the Nova side; it logs the flag and does not touch
     * PULL_LIVE.
     */
    public static void OnForegroundForNova(boolean foreground) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnForegroundForNova but so not load succ");
                return;
            }
            Logger.i(TAG, "OnForegroundForNova:%s", foreground);
            Java2C.OnForegroundForNova(foreground);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnForegroundForNova e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnForegroundForNova");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Passes one origin host with its new cname and the reconnect flag; OnHostCnameMapChange below
     * sends many hosts in one call.
     */
    public static void OnHostCnameChange(String host, String newCname, boolean needRecon) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnHostCnameChange but so not load succ");
                return;
            }
            Logger.i(TAG, "OnHostCnameChange:origin:%s cname:%s ,needRecon:%s", host, newCname, needRecon);
            Java2C.OnHostCnameChange(host, newCname, needRecon);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnHostCnameChange e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnHostCnameChange");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnHostCnameMapChange(HashMap<String, String> cnameMaps, boolean needRecon) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnHostCnameMapChange but so not load succ");
                return;
            }
            // Null or empty maps stop here with an error log and never reach Java2C.
            if (cnameMaps == null || cnameMaps.size() <= 0) {
                Logger.e(TAG, "OnHostCnameMapChange:map is null");
                return;
            }
            Logger.i(TAG, "OnHostCnameMapChange:maps:%s,needRecon:%s", cnameMaps, needRecon);
            Java2C.OnHostCnameMapChange(cnameMaps, needRecon);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnHostCnameMapChange e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnHostCnameMapChange");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnHttpResponse(long requestId, int errCode, String errMsg, byte[] rsp) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnHttpResponse but so not load succ");
                return;
            }
            Logger.i(TAG, "OnHttpResponse reqId:%d, statusCode:%d", requestId, errCode);
            // Only the request id and code are logged; errMsg and the response bytes go to Java2C
            // without being written to the log.
            Java2C.OnHttpResponse(requestId, errCode, errMsg, rsp);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnHttpResponse e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnHttpResponse");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnMulticastSyncResp(byte[] data) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnMulticastSyncResp but so not load succ");
                return;
            }
            Java2C.OnMulticastSyncResp(data);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnMulticastSyncResp e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnMulticastSyncResp");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnNetWorkChangeForNova() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnNetWorkChangeForNova but so not load succ");
                return;
            }
            Logger.i(TAG, "OnNetWorkChangeForNova");
            Java2C.OnNetWorkChangeForNova();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnNetWorkChangeForNova e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnNetWorkChangeForNova");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnNetWorkChanged(boolean networkChange) {
        try {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("netIdChange", networkChange + "");
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnNetWorkChanged but so not load succ");
                extInfo.put("soLoadSucc", "false");
                Objects.requireNonNull(ITracker.cmtKV());
                return;
            }
            extInfo.put("soLoadSucc", "true");
            Java2C.OnNetWorkChanged(networkChange);
            Objects.requireNonNull(ITracker.cmtKV());
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnNetWorkChanged e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnNetWorkChanged");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnScreenEvent(boolean screenOn) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnScreenEvent but so not load succ");
                return;
            }
            Java2C.OnScreenEvent(screenOn);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnScreenEvent e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnScreenEvent");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void OnSuspendWake(long wakeTime) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnSuspendWake but so not load succ");
                return;
            }
            Java2C.OnSuspendWake(wakeTime);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnSuspendWake e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnSuspendWake");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Logs the id on both the missing-library path and the normal path, so the log shows every id
     * handed in.
     */
    public static void OnTitanIdChange(String titanId) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.OnTitanIdChange:%s but so not load succ", titanId);
                return;
            }
            Logger.i(TAG, "OnTitanIdChange:%s", titanId);
            Java2C.OnTitanIdChange(titanId);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.OnTitanIdChange e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.OnTitanIdChange");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Registers native logging at most once per process. The outer unsynchronized read is a fast
     * path, and the inner read under registerXlogLock decides. logPath and level from the first
     * successful call take effect; later calls with other values are ignored without a log line.
     */
    public static void RegisterNativeXlog(String logPath, int level) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.RegisterNativeXlog but so not load succ");
                return;
            }
            if (!hasRegisterXlog) {
                synchronized (registerXlogLock) {
                    // Rechecked under the lock because a second caller may have passed the outer
                    // check while the first one was still registering.
                    if (!hasRegisterXlog) {
                        Java2C.RegisterNativeXlog(logPath, level);
                        hasRegisterXlog = true;
                    }
                }
            }
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.RegisterNativeXlog e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.RegisterNativeXlog");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void Release() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.Release but so not load succ");
                return;
            }
            Java2C.Release();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.Release e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.Release");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    @Nullable
    public static StHostResolveResult ResolveHostByGslb(String
                                                                host, String shardKey, String
                                                                shardKeyValue, String preLoadShardKeyValue, List<String> preLoadList, int supportProto, boolean preferIpv6, int
                                                                syncTime, boolean allowExpired) {
        StHostResolveResult result = new StHostResolveResult();
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.ResolveHostByGslb but so not load succ");
                result.gslbcache = -1;
                return result;
            }
            if (!NovaWrapper.initialized) {
                result.gslbcache = -2;
                Logger.w(TAG, "ResolveHostByGslb nova not init!");
                return result;
            }
            Logger.i(TAG, "ResolveHostByGslb:host:%s,shardKey:%s,shardValue:%s,shardBizUnit:%s,preloadBizList:%s,supportIpType:%d,ipv6First:%s,syncTime:%d,allowExpired:%s", host, shardKey, shardKeyValue, preLoadShardKeyValue, preLoadList, supportProto, preferIpv6, syncTime, allowExpired);
            String stResult = Java2C.ResolveHostByGslb(host, shardKey, shardKeyValue, preLoadShardKeyValue, preLoadList, supportProto, preferIpv6, syncTime, allowExpired);
            // If Java2C or the parse throws, the preallocated result is returned without a status
            // mark in gslbcache.
            result = JsonUtils.fromJson(stResult, StHostResolveResult.class);
            Logger.i(TAG, "ResolveHostByGslb:host:%s,result:%s", host, result);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.ResolveHostByGslb e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.ResolveHostByGslb");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return result;
    }

    /**
     * Forwards timeoutMs unchanged with no range check, so zero or negative values reach Java2C as
     * given.
     */
    public static void SetBackgroundReconnectTimeout(long timeoutMs) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetBackgroundReconnectTimeout but so not load succ");
                return;
            }
            Java2C.SetBackgroundReconnectTimeout(timeoutMs);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetBackgroundReconnectTimeout e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetBackgroundReconnectTimeout");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetBlackIps(String bizHost, String[] ipPorts) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetBlackIps but so not load succ");
                return;
            }
            // Arrays.toString prints "null" for a null array rather than throwing, so a null
            // ipPorts still reaches Java2C.
            Logger.i(TAG, "SetBlackIps:host:%s ,ips:%s", bizHost, Arrays.toString(ipPorts));
            Java2C.SetBlackIps(bizHost, ipPorts);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetBlackIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetBlackIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetCloseGslb(boolean closeGslb) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetCloseGslb but so not load succ");
                return;
            }
            Logger.i(TAG, "SetCloseGslb:%s", closeGslb);
            Java2C.SetCloseGslb(closeGslb);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetCloseGslb e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetCloseGslb");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetCloseInvokeAppEvent(boolean closeInvokeAppEvent) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetCloseInvokeAppEvent but so not load succ");
                return;
            }
            Java2C.SetCloseInvokeAppEvent(closeInvokeAppEvent);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetCloseInvokeAppEvent e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetCloseInvokeAppEvent");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetCloseSvrPing(boolean closeSvrPing) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetCloseSvrPing but so not load succ");
            }
            Java2C.SetCloseSvrPing(closeSvrPing);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetCloseSvrPing e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetCloseSvrPing");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Synchronized on the TitanLogic class, so two downgrade updates cannot interleave their
     * session switch and key list. It sends the session switch first, then flattens
     * taskDowngradeConfig into parallel key and boolean arrays for the private overload. Entries
     * with a null key or value are dropped, so {"a": true, "b": null} becomes keys ["a"] and
     * values [true]. A null config sends nothing.
     */
    public synchronized static void SetDowngradeConfig(TitanDowngradeConfig downgradeConfig) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetDowngradeConfig but so not load succ");
                return;
            }
            Logger.i(TAG, "SetDowngradeConfig downgradeConfig:%s", downgradeConfig);
            if (downgradeConfig != null) {
                //总开关
                SetSessionDowngrade(downgradeConfig.isSessionDowngrade);
                //downgrade开关列表
                HashMap<String, Boolean> taskConfig = downgradeConfig.taskDowngradeConfig;
                // The session switch above has already gone out, so a null or empty task map still
                // changes the session setting.
                if (taskConfig != null && !taskConfig.isEmpty()) {
                    ArrayList<String> keylist = new ArrayList<>();
                    ArrayList<Boolean> valueList = new ArrayList<>();
                    // Each key's value is read again with get; a key mapped to null yields null
                    // and is filtered out just below.
                    for (String key : downgradeConfig.taskDowngradeConfig.keySet()) {
                        Boolean value = downgradeConfig.taskDowngradeConfig.get(key);
                        if (key != null && value != null) {
                            keylist.add(key);
                            valueList.add(value);
                        }
                    }
                    //map转成数组
                    String[] keys = keylist.toArray(new String[0]);
                    Boolean[] values = valueList.toArray(new Boolean[0]);
                    // Both lists grow together in the loop above, so their lengths match; the
                    // unboxing loop below is safe because null values were filtered out.
                    if (keys != null && values != null && keys.length == values.length) {
                        boolean[] boolValues = new boolean[values.length];
                        for (int i = 0; i < values.length; i++) {
                            boolValues[i] = values[i];
                        }
                        SetDowngradeConfig(keys, boolValues);
                    }
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, "SetDowngradeConfig e:%s", e);
        }
    }

    /**
     * Sends the flattened arrays to Java2C, where key[i] pairs with value[i]; both arrays are
     * logged with Arrays.toString first.
     */
    private static void SetDowngradeConfig(String[] key, boolean[] value) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetDowngradeConfig but so not load succ");
                return;
            }
            Logger.i(TAG, "SetDowngradeConfig keys:%s \n values:%s", Arrays.toString(key), Arrays.toString(value));
            Java2C.SetDowngradeConfig(key, value);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetDowngradeConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetDowngradeConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetForceIpv6(boolean ipv6) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetForceIpv6 but so not load succ");
                return;
            }

            Logger.i(TAG, "SetForceIpv6:maps:%s", ipv6);
            Java2C.SetForceIpv6(ipv6);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetForceIpv6 e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetForceIpv6");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetGslbConfig(@NonNull StGslbConfig gslbConfig) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetGslbConfig but so not load succ");
                return;
            }
            Logger.i(TAG, "SetGslbConfig:%s", gslbConfig);
            Java2C.SetGslbConfig(gslbConfig);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetGslbConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetGslbConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetGslbIps(String[] ips) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetGslbIps but so not load succ");
                return;
            }
            Logger.i(TAG, "SetGslbIps:%s", Arrays.toString(ips));
            Java2C.SetGslbIps(ips);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetGslbIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetGslbIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * A null map returns silently, and that null check sits outside the try, so it runs before the
     * library check.
     */
    public static void SetHeartbeatInterval(HashMap<Integer, StHeartbeatConfig> map) {
        if (map != null) {

            try {
                if (!TitanSoManager.isSoLoadSucc()) {
                    Logger.w(TAG, "TitanLogic.SetHeartbeatInterval but so not load succ");
                    return;
                }
                Logger.i(TAG, "SetHeartbeatInterval:%s", map.toString());
                Java2C.SetHeartbeatInterval(map);
            } catch (Throwable e) {
                Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHeartbeatInterval e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHeartbeatInterval");
                dataMap.put("exceptionStr", Log.getStackTraceString(e));
                reportError(dataMap);
            }

        }
    }

    /**
     * bizHosts and backupIps are sent as two separate arrays with no length check here; both are
     * logged with Arrays.toString, which prints "null" for a null array.
     */
    public static void SetHostBackupIps(String[] bizHosts, String[] backupIps) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostBackupIps but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHostBackupIps:hosts:%s ,backupIps:%s", Arrays.toString(bizHosts), Arrays.toString(backupIps));
            Java2C.SetHostBackupIps(bizHosts, backupIps);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostBackupIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostBackupIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * The five arrays go to Java2C as given, with no length check here; all five are logged first.
     */
    public static void SetHostConfig(String[] bizHosts, int[] longlinkPorts, String[] backipsips, String[] debugips, int[] debugports) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostConfig but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHostConfig:host:%s ,ports:%s backupIps:%s debugIps:%s, debugPorts:%s", Arrays.toString(bizHosts), Arrays.toString(longlinkPorts), Arrays.toString(backipsips), Arrays.toString(debugips), Arrays.toString(debugports));
            Java2C.SetHostConfig(bizHosts, longlinkPorts, backipsips, debugips, debugports);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetHostDebugIp(String[] bizHosts, String[] ipsips, int[] ports) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostDebugIp but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHostDebugIp:hosts:%s,debugIps:%s ports:%s", Arrays.toString(bizHosts), Arrays.toString(ipsips), Arrays.toString(ports));
            Java2C.SetHostDebugIp(bizHosts, ipsips, ports);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostDebugIp e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostDebugIp");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Same argument shape as SetHostIpConfig below; neither method logs its arguments before the
     * Java2C call.
     */
    public static void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean fixed) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostDebugIpConfig but so not load succ");
                return;
            }
            Java2C.SetHostDebugIpConfig(host, ports, ips, fixed);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostDebugIpConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostDebugIpConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * white and black may be null and are logged as regexes; style is logged as type and forwarded
     * unchanged.
     */
    public static void SetHostFilter(int style, @Nullable String white, @Nullable String black) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostFilter but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHostFilter:type:%s,whiteRegex:%s blackRegex:%s", style, white, black);
            Java2C.SetHostFilter(style, white, black);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostFilter e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostFilter");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetHostIpConfig(String host, int[] ports, String[] ips, boolean fixed) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostIpConfig but so not load succ");
                return;
            }
            Java2C.SetHostIpConfig(host, ports, ips, fixed);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostIpConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostIpConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetHostPort(String[] bizHosts, int[] ports) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHostPort but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHostPort:hosts:%s ,ports:%s", Arrays.toString(bizHosts), Arrays.toString(ports));
            Java2C.SetHostPort(bizHosts, ports);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHostPort e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHostPort");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetHttpDnsConfig(@NonNull StHttpDnsConfig httpDnsConfig) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetHttpDnsConfig but so not load succ");
                return;
            }
            Logger.i(TAG, "SetHttpDnsConfig:%s", httpDnsConfig);
            Java2C.SetHttpDnsConfig(httpDnsConfig);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetHttpDnsConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetHttpDnsConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * A non-null empty array is rewritten to null before the call. A null array skips that branch
     * and reaches Java2C as null below, so Java2C gets null for both.
     */
    public static void SetMulticastGroupList(@Nullable MulticastGroupInfo[] multicastGroupInfos) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetMulticastGroupList but so not load succ");
                return;
            }
            if (multicastGroupInfos != null && multicastGroupInfos.length == 0) {
                Logger.i(TAG, "multicastGroupInfos:null");
                Java2C.SetMulticastGroupList(null);
                return;
            }
            // Arrays.toString prints "null" for a null array, so this log line works for both
            // non-empty and null input.
            Logger.i(TAG, "multicastGroupInfos:" + Arrays.toString(multicastGroupInfos));
            Java2C.SetMulticastGroupList(multicastGroupInfos);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetMulticastGroupList e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetMulticastGroupList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetMulticastHttpSyncUrl(String httpsyncurl) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetMulticastHttpSyncUrl but so not load succ");
                return;
            }
            Java2C.SetMulticastHttpSyncUrl(httpsyncurl);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetMulticastHttpSyncUrl e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetMulticastHttpSyncUrl");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Skips the library check and calls Java2C directly. An UnsatisfiedLinkError, which the JVM
     * throws when a native method has no linked implementation, triggers exactly one retry. Other
     * Throwables and a failed retry are only logged, not passed to reportError.
     */
    public static void SetNetworkConfig(NetworkConfig networkConfig) {
        try {
            Java2C.SetNetworkConfig(networkConfig);
        } catch (UnsatisfiedLinkError ule) {
            Logger.w(TAG, "SetNetworkConfig retry once, ule:%s", Log.getStackTraceString(ule));
            try {
                Java2C.SetNetworkConfig(networkConfig);
            } catch (Throwable t) {
                Logger.e(TAG, "SetNetworkConfig retry once but failed, e:%s", Log.getStackTraceString(t));
            }
        } catch (Throwable e) {
            Logger.e(TAG, "SetNetworkConfig failed, e:%s", Log.getStackTraceString(e));
        }
    }

    public static void SetPushLogOpen(boolean isOpen) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetPushLogOpen but so not load succ");
            }
            Java2C.SetPushLogOpen(isOpen);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetPushLogOpen e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetPushLogOpen");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Also called as the first step of the public SetDowngradeConfig, ahead of the per-task
     * downgrade keys.
     */
    public static void SetSessionDowngrade(boolean isSessionDowngrade) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetSessionDowngrade but so not load succ");
                return;
            }
            Java2C.SetSessionDowngrade(isSessionDowngrade);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetSessionDowngrade e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetSessionDowngrade");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetTitanLogLevel(int level) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetTitanLogLevel but so not load succ");
                return;
            }
            Logger.i(TAG, "SetTitanLogLevel:%d", level);
            Java2C.SetTitanLogLevel(level);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetTitanLogLevel e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetTitanLogLevel");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetUa(String ua) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetUa but so not load succ");
                return;
            }
            Logger.i(TAG, "SetUa:%s", ua);
            Java2C.SetUa(ua);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetUa e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetUa");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void SetWhiteIps(String bizHost, String[] ips) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.SetWhiteIps but so not load succ");
                return;
            }
            Logger.i(TAG, "SetWhiteIps:host:%s ,ips:%s", bizHost, Arrays.toString(ips));
            Java2C.SetWhiteIps(bizHost, ips);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.SetWhiteIps e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.SetWhiteIps");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Throws IllegalStateException outside the try if init has not run, so unlike the library
     * check this failure reaches the caller. After that, a missing library is only logged.
     */
    public static void Start(int isSmallCpu) {
        if (!hasInitialized) {
            throw new IllegalStateException("you should call TitanLogic.init before Start");
        }
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.Start but so not load succ");
                return;
            }
            Logger.i(TAG, "Start  appId:%d", isSmallCpu);
            // Sends the current wall-clock time in milliseconds, the app delegate's
            // needUseSysAlarm, isSmallCpu (logged as appId), PULL_LIVE as it stands now, and the
            // wakelock max-time map from TitanConfigManager.
            Java2C.Start(System.currentTimeMillis(), Titan.getAppDelegate().getBizFuncDelegate().needUseSysAlarm(), isSmallCpu, PULL_LIVE, TitanConfigManager.getWakelockMaxtimeMap());
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.Start e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.Start");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Returns the task id from Java2C, or -1 when the library is missing or the call throws.
     */
    public static long StartTitanTask(TitanUriRequest titanUriRequest, String
            host) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.StartTitanTask but so not load succ");
                return -1;
            }
            // startTs is stamped just before the request goes to Java2C, so it measures from the
            // moment of submission; a null request skips the stamp and goes to Java2C as null.
            if (titanUriRequest != null) {
                //记录任务开始时间
                titanUriRequest.startTs = System.currentTimeMillis();
            }
            return Java2C.StartTitanTask(titanUriRequest, host);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.StartTitanTask e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.StartTitanTask");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return -1;
    }

    public static void Stop() {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.Stop but so not load succ");
                return;
            }
            Java2C.Stop();
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.Stop e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.Stop");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Single-key update; the AB listeners that initAndRegisterTitanAbAndConfig registers call it
     * on each change.
     */
    public static void UpdateAbConfig(String key, boolean value) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.UpdateAbConfig but so not load succ");
                return;
            }
            Java2C.UpdateAbConfig(key, value);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.UpdateAbConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.UpdateAbConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * No library check here; a failure in Java2C goes through reportError. The log line
     * concatenates the three configs, which calls their toString.
     */
    public static void UpdateBannerConfig(@NonNull StBannerConfig ipConfig,
                                          @NonNull StBannerConfig portConfig, @NonNull StBannerConfig hostConfig) {

        try {
            Logger.i(TAG, "TitanLogic.UpdateBannerConfig:ip:" + ipConfig + " port:" + portConfig + " host:" + hostConfig);
            Java2C.UpdateBannerConfig(ipConfig, portConfig, hostConfig);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.UpdateBannerConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.UpdateBannerConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Single-key experiment update, called by the experiment listeners that
     * initAndRegisterTitanAbAndConfig registers.
     */
    public static void UpdateExpConfig(String expKey, String expValue) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.UpdateExpConfig but so not load succ");
                return;
            }
            Java2C.UpdateExpConfig(expKey, expValue);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.UpdateExpConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.UpdateExpConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Single-key config update, called by the config listeners with the key the listener reports
     * and a value that may be null.
     */
    public static void UpdateKVConfig(String key, String value) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.UpdateKVConfig but so not load succ");
                return;
            }
            Java2C.UpdateKVConfig(key, value);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.UpdateKVConfig e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.UpdateKVConfig");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void UpdatePowerStatus(boolean powerSave, boolean workOnPower) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.UpdatePowerStatus but so not load succ");
                return;
            }
            Java2C.UpdatePowerStatus(powerSave, workOnPower);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.UpdatePowerStatus e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.UpdatePowerStatus");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    public static void UpdateShardInfoList(StShardInfo[] shardInfoList) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.UpdateShardInfoList but so not load succ");
                return;
            }
            // A null array returns without a log line after the library check; an empty array is
            // still sent.
            if (shardInfoList != null) {
                Logger.i(TAG, "UpdateShardInfoList:%s", Arrays.toString(shardInfoList));
                Java2C.UpdateShardInfoList(shardInfoList);
            }
        } catch (Throwable e) {
            PLog.e(TAG, "TitanLogic.UpdateShardInfoList e:%s", Log.getStackTraceString(e));
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("method", "TitanLogic.UpdateShardInfoList");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Returns true only when a non-null array was handed to Java2C without throwing; false for a
     * missing library, a null input or a failure. onPreLinkInfoChange logs this result.
     */
    private static boolean UpdatePreLinkInfoConfig(@Nullable StPreLinkShardInfoItem[] stPreLinkShardInfoItems) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                PLog.w(TAG, "TitanLogic.UpdatePreLinkInfoConfig but so not load succ");
                return false;
            }
            Logger.i(TAG, "UpdatePreLinkInfoConfig:%s", Arrays.toString(stPreLinkShardInfoItems));
            boolean result = false;
            if (stPreLinkShardInfoItems != null) {
                Java2C.UpdatePreLinkInfoConfig(stPreLinkShardInfoItems);
                result = true;
            }
            return result;

        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.RefreshGslb e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.RefreshGslb");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
        return false;
    }

    /**
     * Forwards seq, longKey and biz, with a fixed false and the current MAIN_LONG_LINK_HOST as the
     * last two Java2C arguments.
     */
    public static void confirmPush(int seq, String longKey, String biz) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.confirmPush but so not load succ");
                return;
            }
            Java2C.ConfirmPush(seq, longKey, biz, false, MAIN_LONG_LINK_HOST);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.confirmPush e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.confirmPush");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }

    /**
     * Reads the titan.backgroundReconnectTimeout configuration as a JSON object and returns its
     * timeout field. For example, {"timeout":30000} gives 30000, while an empty string, malformed
     * JSON or a missing field gives 0. Java2C is not involved, so there is no library check.
     */
    public static long getBackgroundReconnectTimeout() {
        String titanConfig = Configuration.getInstance().getConfiguration("titan.backgroundReconnectTimeout", "");
        Logger.i(TAG, "getBackgroundReconnectTimeout:config:%s", titanConfig);
        long reconnectTimeMs = 0L;
        try {
            if (!TextUtils.isEmpty(titanConfig)) {
                JSONObject jsonObject = new JSONObject(titanConfig);
                // optLong falls back to 0 when the field is absent, and a JSON parse failure is
                // caught below, leaving the initial 0.
                reconnectTimeMs = jsonObject.optLong("timeout", 0);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "getBackgroundReconnectTimeout:e:%s", e.getMessage());
        }
        return reconnectTimeMs;
    }

    /**
     * Sets up PlatformComm with the context and handler, then raises hasInitialized. The flag is
     * set only if PlatformComm.init returns normally, so an init that throws leaves Start blocked.
     */
    public static void init(Context context, Handler handler) {
        PlatformComm.init(context, handler);
        hasInitialized = true;
    }

    /**
     * Runs once under registerTitanAbAndConfigLock. For each of three key lists fetched from
     * Java2C (AB keys, KV config keys and experiment keys) it parses the JSON array and reads
     * current values from AbTest or Configuration. It then pushes those values as one batch and
     * registers a listener per key that forwards later changes one at a time. The batch goes
     * first, so Java2C holds a starting value for every key before single updates arrive.
     */
    public static void initAndRegisterTitanAbAndConfig() {
        if (!hasRegisterTitanAbAndConfig) {
            synchronized (registerTitanAbAndConfigLock) {
                // The timer starts outside the inner check, so a caller that waited on the lock
                // and found the work done still logs how long it waited.
                long startTs = SystemClock.elapsedRealtime();
                if (!hasRegisterTitanAbAndConfig) {
                    Logger.i(TAG, "initAndRegisterTitanAbAndConfigAndExp!");
                    //ab注册
                    String abListJsonStr = GetAbTestKeyList();
                    ArrayList<String> abListKeys = null;
                    // null from a missing library and an empty string both land in the else branch
                    // and only log.
                    if (!TextUtils.isEmpty(abListJsonStr)) {
                        abListKeys = (ArrayList<String>) JsonUtils.fromJsonList(abListJsonStr, String.class);
                        // The AB batch is sent only for a non-empty list, whereas the KV and
                        // experiment batches below are sent even when empty and then stopped by
                        // the empty-map check in their Batch methods.
                        if (abListKeys.size() > 0) {
                            HashMap<String, Boolean> abMaps = new HashMap<>();
                            for (int i = 0; i < abListKeys.size(); i++) {
                                String abKey = abListKeys.get(i);
                                if (!TextUtils.isEmpty(abKey)) {
                                    // false is the default passed to isFlowControl, so an AB key
                                    // with no value is sent as false.
                                    boolean abValue = AbTest.instance().isFlowControl(abKey, false);
                                    abMaps.put(abKey, abValue);
                                }
                            }
                            BatchUpdateAbConfig(abMaps);
                            // A key that appears twice in the list collapses to one map entry but
                            // gets a listener for each time it appears.
                            for (int i = 0; i < abListKeys.size(); i++) {
                                final String key = abListKeys.get(i);
                                if (!TextUtils.isEmpty(key)) {
                                    AbTest.instance().staticRegisterABChangeListener(key, false, new AbTestListener() {
                                        @Override
                                        public void onAbChanged() {
                                            // The callback carries no arguments, so the current
                                            // value is read again from AbTest and sent for the
                                            // captured key.
                                            boolean value = AbTest.instance().isFlowControl(key, false);
                                            UpdateAbConfig(key, value);
                                            Logger.i(TAG, "upDateAb:key:" + key + "\t value:" + value);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        Logger.i(TAG, "abListKeys is null ");
                    }
                    String configListJsonStr = GetKVKeyList();
                    ArrayList<String> configListKeys = null;
                    if (!TextUtils.isEmpty(configListJsonStr)) {
                        configListKeys = (ArrayList<String>) JsonUtils.fromJsonList(configListJsonStr, String.class);
                        // Created before the size check, so an empty list still produces an empty
                        // map for BatchUpdateKVConfig, which then drops it.
                        HashMap<String, String> configMaps = new HashMap<>();
                        if (configListKeys.size() > 0) {
                            for (int i = 0; i < configListKeys.size(); i++) {
                                String configKey = configListKeys.get(i);
                                if (!TextUtils.isEmpty(configKey)) {
                                    // A key with no configuration value is sent as "".
                                    String configValue = Configuration.getInstance().getConfiguration(configKey, "");
                                    configMaps.put(configKey, configValue);
                                }
                            }
                        }
                        BatchUpdateKVConfig(configMaps);
                        if (configListKeys.size() > 0) {
                            for (int i = 0; i < configListKeys.size(); i++) {
                                final String configKey = configListKeys.get(i);
                                if (!TextUtils.isEmpty(configKey)) {
                                    Configuration.getInstance().registerListener(configKey, new ConfigChangeListener() {
                                        @Override
                                        public void onConfigChanged(@Nullable String key, @Nullable String preValue, @Nullable String currValue) {
                                            // Sends the key the callback reports rather than the
                                            // captured configKey, together with the new value,
                                            // which may be null.
                                            UpdateKVConfig(key, currValue);
                                            StringHelper.appendAndLog(new StringBuilder().append("key:").append(key).append("\t preValue:").append(preValue).append("\t curValue:"), currValue, TAG);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        Logger.i(TAG, "configListKeys is null");
                    }

                    String expKeyListJsonStr = GetExpKeyList();
                    ArrayList<String> expListKeys = null;
                    if (!TextUtils.isEmpty(expKeyListJsonStr)) {
                        expListKeys = (ArrayList<String>) JsonUtils.fromJsonList(expKeyListJsonStr, String.class);
                        HashMap<String, String> expMaps = new HashMap<>();
                        if (expListKeys.size() > 0) {
                            for (int i = 0; i < expListKeys.size(); i++) {
                                String expKey = expListKeys.get(i);
                                if (!TextUtils.isEmpty(expKey)) {
                                    // Experiment values come from AbTest.optional() with "" as the
                                    // default, both here and in the listener below.
                                    String expValue = AbTest.optional().getExpValue(expKey, "");
                                    expMaps.put(expKey, expValue);
                                }
                            }
                        }
                        BatchUpdateExpConfig(expMaps);
                        if (expListKeys.size() > 0) {
                            for (int i = 0; i < expListKeys.size(); i++) {
                                final String key = expListKeys.get(i);
                                if (!TextUtils.isEmpty(key)) {
                                    AbTest.instance().staticRegisterExpKeyChangedListener(key, false, new ExpKeyChangeListener() {
                                        @Override
                                        public void onExpKeyChange() {
                                            String expValue = AbTest.optional().getExpValue(key, "");
                                            UpdateExpConfig(key, expValue);
                                            Logger.i(TAG, "UpdateExpConfig:key:" + key + " value:" + expValue);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        Logger.i(TAG, "expKeyListJsonStr is empty");
                    }
                    // Set even when all three lists were empty or missing, so if the library loads
                    // later this method will not sync again.
                    hasRegisterTitanAbAndConfig = true;
                }
                // Logs elapsed milliseconds from SystemClock.elapsedRealtime, which is not
                // affected by wall-clock changes.
                Logger.i(TAG, "initAndRegisterTitanAbAndConfig:%d", SystemClock.elapsedRealtime() - startTs);
            }
        }
    }

    /**
     * Pulls pre-link shard items from the app delegate and does nothing but log when they are null
     * or empty. Otherwise UpdatePreLinkInfoConfig runs inside the log call's arguments, so
     * removing that log line would also drop the update.
     */
    public static void onPreLinkInfoChange() {
        StPreLinkShardInfoItem[] stPreLinkShardInfoItems = Titan.getAppDelegate().getBizFuncDelegate().getPreLinkShardInfo();
        if (null != stPreLinkShardInfoItems && stPreLinkShardInfoItems.length > 0) {
            Logger.i(TAG, "onPreLinkInfoChange:result:%s,stPreLinkShardInfoItems:%s", UpdatePreLinkInfoConfig(stPreLinkShardInfoItems), Arrays.toString(stPreLinkShardInfoItems));
        } else {
            Logger.i(TAG, "onPreLinkInfoChange:result:null");
        }
    }

    /**
     * Like confirmPush, sends a fixed false and the current MAIN_LONG_LINK_HOST as the last two
     * Java2C arguments after id, isAck and host.
     */
    public static void reportAppEvent(int id, int isAck, String host) {
        try {
            if (!TitanSoManager.isSoLoadSucc()) {
                Logger.w(TAG, "TitanLogic.reportAppEvent but so not load succ");
                return;
            }
            Java2C.ReportAppEvent(id, isAck, host, false, MAIN_LONG_LINK_HOST);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.reportAppEvent e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.reportAppEvent");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }


    /**
     * Only writes the map to the error log, printing "null" for a null map; nothing is uploaded or
     * rethrown here.
     */
    private static void reportError(Map<String, String> dataMap) {
        Logger.e(TAG, "dataMap:%s", dataMap == null ? "null" : dataMap.toString());
    }

    /**
     * No library check; a failure in Java2C, including a missing native link, is caught and goes
     * through reportError.
     */
    public static void setIpv6First(boolean ipv6First) {
        try {
            Java2C.SetIpv6First(ipv6First);
        } catch (Throwable e) {
            Map<String, String> dataMap = StringHelper.logErrorAndMap(TAG, "TitanLogic.setIpv6First e:%s", new Object[]{Log.getStackTraceString(e)}, "method", "TitanLogic.setIpv6First");
            dataMap.put("exceptionStr", Log.getStackTraceString(e));
            reportError(dataMap);
        }
    }
}

/*
 * Answers requests from native player code that arrive through onNativeInvoke. Each request
 * carries a numeric API id and a Bundle, and most handlers write their result back into that
 * Bundle under fixed keys. Config lookups go through getConfig, which tries business-specific
 * experiment keys before generic player_base keys. The device tier is derived from the Android SDK
 * level against bases that config can override, and it is cached for the process. Other ids pass
 * errors to the network manager, report socket data to the tracker, or store and read string
 * values through the app shell.
 */
package com.media.tronplayer.util;

import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.media.tronplayer.annotations.CalledByNative;
import com.media.tronplayer.net.PlayerDNSProxy;
import com.media.tronplayer.net.PlayerNetManager;

import app.util.StringHelper;
import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.LoggerService;
import app.shell.ListenerShell;
import app.shell.LoggerShell;
import app.shell.NumberShell;
import app.shell.TimeStampShell;
import app.shell.TrackerService;
import app.shell.TrackerShell;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class TronNativeUtils {
    private static final String TAG = "TronNativeUtils";

    public static final ReentrantLock mAbTestOnceLock = new ReentrantLock();

    public static boolean setChangeReportKey = false;

    public static boolean abChangeReportKey = false;

    /**
     * Cached result of getModelPerformanceLevel; null means it is not yet computed.
     */
    public static ModelPerformanceLevel sModelPerformanceLevel = null;

    /**
     * Native code receives the ordinal (UnKnown 0, Low 1, Medium 2, High 3), so reordering the
     * constants changes the numbers it sees.
     */
    public enum ModelPerformanceLevel {
        UnKnown,
        Low,
        Medium,
        High
    }

    /**
     * Ids the caller passes as commonApi to onNativeInvoke; changing a value changes which branch
     * a request reaches.
     */
    public interface CommonApiType {
        int COMMON_API_GET_NET_CONFIG = 1;
        int COMMON_API_GET_AB = 2;
        int COMMON_API_IS_ENABLE_IPV6 = 3;
        int COMMON_API_REPORT_ERR = 4;
        int COMMON_API_GET_NET_TIME = 5;
        int COMMON_API_GREY_TRANSPORT = 6;
        int COMMON_API_GET_CONSUME_AUDIO_CONFIG = 8;
        int COMMON_API_GET_MODEL_CONFIG = 9;
        int COMMON_API_GET_MODEL_PERFORMANCE_LEVEL = 10;
        int COMMON_API_GET_VOLANTIS_CONFIG = 11;
        int COMMON_API_GET_EXP_CONFIG = 12;
        int COMMON_API_GET_NET_TYPE = 13;
        int COMMON_API_GET_MODEL_LEVEL = 14;
        int COMMON_API_SHOW_DEBUG_TOAST = 15;
        int COMMON_API_GET_USER_AGENT = 16;
        int COMMON_API_IS_USING_PROXY = 17;
        int COMMON_API_REPORT_SOCKET_CONN = 18;
        int COMMON_API_REPORT_SOCKET_IO = 19;
        int COMMON_API_CDN_SPEED_LIMIT_INFO = 20;
        int COMMON_API_SYSTEMCLOCK_ELAPSEDREALTIME = 21;
        int COMMON_API_REVIVE = 22;
        int COMMON_API_DISK_SAVE = 23;
        int COMMON_API_DISK_GET = 24;
    }

    private static String getBizConfig(String businessCode,
            String bizId, String funcCode) {
        // The first non-empty answer wins, and each lookup passes an empty default. The order is:
        // the prefixed key with businessCode, funcCode and "_" plus bizId; then the same key
        // without bizId; then, through getExpString, the unprefixed key with bizId; then the
        // unprefixed key without it. For example, businessCode "live", funcCode "net" and bizId
        // "3" try prefix+"live.net_3", prefix+"live.net", "live.net_3" and finally "live.net".
        String bizConfig = ExpConfigShell.getInstance().getExpValue(
                StringHelper.joinFive("pinduoduo_Android.", businessCode, ".", funcCode, "_").append(bizId).toString(), "");

        if (TextUtils.isEmpty(bizConfig)) {
            bizConfig = ExpConfigShell.getInstance().getExpValue(StringHelper.concatFour("pinduoduo_Android.", businessCode, ".", funcCode), "");
        }

        if (TextUtils.isEmpty(bizConfig)) {
            bizConfig = ExpConfigShell.getInstance().getExpString(businessCode + "." + funcCode + "_" + bizId, "");

            if (TextUtils.isEmpty(bizConfig)) {
                bizConfig = ExpConfigShell.getInstance().getExpString(StringHelper.concatThree(businessCode, ".", funcCode), "");
            }
        }

        return bizConfig;
    }

    public static String getConfig(String businessCode,
            String bizId, String funcCode) {
        String bizConfig = getBizConfig(businessCode, bizId, funcCode);

        // An empty business result falls back to the player_base keys for the same function code:
        // first the prefixed key through getExpValue, then the unprefixed one through
        // getExpString.
        if (TextUtils.isEmpty(bizConfig)) {
            bizConfig = getDefaultConfig(funcCode);
        }

        return bizConfig;
    }
	
	
    private static String getDefaultConfig(String funcCode) {
        String bizConfig = ExpConfigShell.getInstance().getExpValue(
                StringHelper.concatTwo("pinduoduo_Android.player_base.", funcCode), "");

        if (TextUtils.isEmpty(bizConfig)) {
            bizConfig = ExpConfigShell.getInstance().getExpString(
                    StringHelper.concatTwo("player_base.", funcCode), "");
        }

        return bizConfig;
    }

    public static ModelPerformanceLevel getModelPerformanceLevel() {
        // Computed on the first call only. UnKnown is stored first and always replaced below,
        // because the three SDK branches together cover every SDK value whenever lowM does not
        // exceed midM.
        if (sModelPerformanceLevel == null) {
            sModelPerformanceLevel = ModelPerformanceLevel.UnKnown;
            String performanceLevelConfig = TronNativeUtils.getConfig(null, null, "division_model_level_param");
            int lowM = 28; // 9.0
            int midM = 29; // 10.0
            // An empty config string is not valid JSON, so JSONObject throws and the default bases
            // stay.
            if (performanceLevelConfig != null) {
                try {
                    JSONObject object = new JSONObject(performanceLevelConfig);
                    int low = object.optInt("model_low_level_base", lowM);
                    int medium = object.optInt("model_medium_level_base", midM);
                    // Overrides are taken only as a pair and only when low does not exceed medium.
                    // For example, low 30 with medium 29 is ignored, and 28 and 29 remain.
                    if (low <= medium) {
                        lowM = low;
                        midM = medium;
                    }
                } catch (JSONException e) {
                    // malformed config: keep the default bases
                }
            }
            // With the default bases 28 and 29, SDK 28 or lower is Low, SDK 29 is Medium, and SDK
            // 30 or higher is High.
            if (Build.VERSION.SDK_INT <= lowM) {
                sModelPerformanceLevel = ModelPerformanceLevel.Low;
            } else if (Build.VERSION.SDK_INT > lowM && Build.VERSION.SDK_INT <= midM) {
                sModelPerformanceLevel = ModelPerformanceLevel.Medium;
            } else if (Build.VERSION.SDK_INT > midM) {
                sModelPerformanceLevel = ModelPerformanceLevel.High;
            }
            StringBuilder stringBuilder = new StringBuilder("performanceLevel low is ");
            stringBuilder.append(lowM);
            stringBuilder.append(" medium is ");
            stringBuilder.append(midM);
            LoggerShell logger = LoggerShell.getInstance();
            String stringBuilder1 = stringBuilder.toString();
            logger.ensureService();
            LoggerService loggerService = logger.service;
            if (loggerService != null) {
                loggerService.i(TAG, stringBuilder1);
            } else {
                logger.reportMissingImpl();
            }
        }

        return sModelPerformanceLevel;
    }

    /**
     * 根据biz_id、sub_biz_id 和 func_name 获取配置(json格式) 并将其返回给Native
     * @param commonApi Native 传递过来的 API id
     * @param data Native应用层传递的参数
     * @param logPrefix 日志前缀，为了区分业务log
     * @return data 为 null 时返回 false
     */
    private static boolean setConfigForBundle(int commonApi ,Bundle data, String logPrefix) {
        // Returns true whenever data is present, even if no config was found; config_json is
        // written only for a non-null result.
        if (data == null) {
            return false;
        }
        String bizId = data.getString("biz_id");
        String subBizId = data.getString("sub_biz_id");
        String funcName = data.getString("func_name");
        // Network config is per network type: funcName becomes funcName + "_" + the current
        // network type name before the lookup.
        if (commonApi == CommonApiType.COMMON_API_GET_NET_CONFIG) {
            funcName = StringHelper.joinTwo(funcName, "_")
                    .append(PlayerNetManager.getInstance().getNetTypeName()).toString();
        }

        LoggerShell logger = LoggerShell.getInstance();
        String msg = StringHelper.joinFive(logPrefix, " ", bizId, " ", subBizId)
                .append(" func ").append(funcName).toString();
        logger.ensureService();
        LoggerService loggerService = logger.service;
        if (loggerService != null) {
            loggerService.i(TAG, msg);
        } else {
            logger.reportMissingImpl();
        }
        String jsonStr = getConfig(bizId, subBizId, funcName);

        if (jsonStr != null) {
            data.putString("config_json", jsonStr);
        }
        return true;
    }

    /**
     * 处理 Native 层发起的通用 API 调用，结果写回 data
     */
    @CalledByNative
    private static boolean onNativeInvoke(int commonApi, Bundle data) {
        // The return is true for most handled requests. It is false for unknown ids, for several
        // branches when data is null, and for the revive and both socket report branches, which do
        // their work and then fall through to the final return.
        if (commonApi == CommonApiType.COMMON_API_GET_NET_CONFIG) {
            if (setConfigForBundle(commonApi, data, "getNetConfig")) {
                return true;
            }

        } else if (commonApi == CommonApiType.COMMON_API_GET_CONSUME_AUDIO_CONFIG) {
            if (setConfigForBundle(commonApi, data, "getConsumeAudioConfig")) {
                return true;
            }

        } else if (commonApi == CommonApiType.COMMON_API_GET_MODEL_CONFIG) {
            if (setConfigForBundle(commonApi, data, "getModelConfig")) {
                return true;
            }

        } else if (commonApi == CommonApiType.COMMON_API_GET_AB) {
            //获取 ab
            if (data != null) {
                String abKey = data.getString("ab_key");
                // The flags choose the source: is_proc_same > 0 uses the cached lookup; otherwise
                // is_exp > 0 asks the experiment service directly; otherwise the flow-control
                // service answers. default_val > 0 gives the default, and the result is written as
                // ab_val 1 or 0.
                boolean needMemCache = data.getInt("is_proc_same", 0) > 0;
                boolean exp = data.getInt("is_exp", 0) > 0;
                boolean enable = false;
                if (needMemCache) {
                    enable = InnerPlayerGreyUtil.isABWithMemCache(abKey, data.getInt("default_val", 0) > 0);
                } else if (exp) {
                    enable = InnerPlayerGreyUtil.isAB(abKey, data.getInt("default_val", 0) > 0);
                } else {
                    enable = FlowControlShell.getInstance().isFlowControl(abKey, data.getInt("default_val", 0) > 0);
                }

                data.putInt("ab_val", enable ? 1 : 0);
                return true;
            }

        } else if (commonApi == CommonApiType.COMMON_API_REPORT_ERR) {
            //操作网络异常 error
            if (data != null) {
                int errCode = data.getInt("err_code", 0);
                int specCase = data.getInt("spec_case", 0);
                // An err_code of 0 is ignored. With a nonzero spec_case, the error goes to the
                // special-case handler, and extra_info is passed only when it is non-empty.
                if (errCode != 0) {
                    if (specCase != 0) {
                        String extra = data.getString("extra_info");
                        if (!TextUtils.isEmpty(extra)) {
                            PlayerNetManager.getInstance().handleErrWithSpecCase(errCode, specCase, extra);
                        } else {
                            PlayerNetManager.getInstance().handleErrWithSpecCase(errCode, specCase);
                        }
                    } else {
                        PlayerNetManager.getInstance().handleError(errCode);
                    }
                }
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_REVIVE){
            if (data != null) {
                int type = data.getInt("type", 0);
                // Only type 0, which is also the value when the key is absent, lowers the IPv6
                // error count; other types do nothing.
                if(type == 0){
                    PlayerNetManager.getInstance().decIPV6ErrCnt();
                }
            }
        } else if (commonApi == CommonApiType.COMMON_API_GET_NET_TIME) {
            //同步sNTPTime 到 Native
            if (data != null) {
                data.putLong("ntpTime", TimeStampShell.getInstance().getTimestamp());
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_GREY_TRANSPORT) {
            if (data != null) {
                // Both thresholds parse config text and fall back to the same number as their
                // default text when it is not an integer.
                int errorThreshold = NumberShell.getInstance().parseInt(
                        ExpConfigShell.getInstance().getExpString("live.abnormal_checktime_when_error", "10000"), 10000);
                data.putInt("CompleteThreshold", NumberShell.getInstance().parseInt(
                        ExpConfigShell.getInstance().getExpString("live.abnormal_checktime_when_complete", "20000"), 20000));
                data.putInt("ErrorThreshold", errorThreshold);
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_GET_MODEL_PERFORMANCE_LEVEL) {
            if (data != null) {
                // Sends the enum ordinal; the first call computes and caches the level.
                data.putInt("model_performance_level", getModelPerformanceLevel().ordinal());
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_GET_VOLANTIS_CONFIG) {
            if (data != null) {
                String configKey = data.getString("configExpKey");
                // This branch always adds the player_base prefix and reads through getExpString.
                // The exp-config branch below looks up the key as given, through getExpValue.
                String configExpKey = StringHelper.concatTwo("player_base.", configKey);
                String callBackData = ExpConfigShell.getInstance().getExpString(configExpKey, "");
                if (callBackData != null) {
                    data.putString("config_json", callBackData);
                }
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_GET_EXP_CONFIG) {
            if (data != null) {
                String configKey = data.getString("configExpKey");
                String configExpKey = configKey;
                String callBackData = ExpConfigShell.getInstance().getExpValue(configExpKey, "");
                if (callBackData != null) {
                    data.putString("config_json", callBackData);
                }
                return true;
            }
        } else if (commonApi == CommonApiType.COMMON_API_GET_NET_TYPE) {
            if (data != null) {
                // This branch returns true even when data is null.
                int netType = PlayerNetManager.getInstance().getNetType();
                data.putInt("type", netType);
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_GET_MODEL_LEVEL) {
            if (data != null){
                ModelPerformanceLevel level = getModelPerformanceLevel();
                // Same ordinal as model_performance_level, but written under the key "type".
                data.putInt("type", level.ordinal());
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_SHOW_DEBUG_TOAST) {
            // The toast is shown only while ListenerShell reports active; data is not read.
            if (ListenerShell.getInstance().isActive()) {
                String debugKey = "EXPTEST";
                AppShell appShell = AppShell.getInstance();
                appShell.ensureService();
                AppService appService = appShell.service;
                if (appService != null) {
                    appService.showDebugToast(debugKey);
                } else {
                    appShell.reportMissingImpl();
                }
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_GET_USER_AGENT) {
            if (data != null) {
                String ua = PlayerNetManager.getInstance().getUserAgent();
                data.putString("ua", ua);
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_IS_USING_PROXY) {
            if (data != null){
                // A proxy counts as in use only when the system reports a default host and a
                // positive port.
                boolean isProxy = Proxy.getDefaultHost() != null && Proxy.getDefaultPort() > 0;
                data.putInt("use_proxy", isProxy ? 1 : 0);
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_REPORT_SOCKET_CONN) {
            if (data != null) {
                // Only the url goes to the tracker, and the whole Bundle is logged. The socket IO
                // branch below sends the entire Bundle to the tracker instead.
                String networklink = data.getString("url");
                TrackerShell trackerShell = TrackerShell.getInstance();
                trackerShell.ensureService();
                TrackerService trackerService = trackerShell.service;
                if (trackerService != null) {
                    trackerService.trackName(networklink);
                } else {
                    trackerShell.reportMissingImpl();
                }
                LoggerShell logger = LoggerShell.getInstance();
                String stringBuilder = "COMMON_API_REPORT_SOCKET_CONN " + data;
                logger.ensureService();
                LoggerService loggerService = logger.service;
                if (loggerService != null) {
                    loggerService.i("TronNativeUtils", stringBuilder);
                } else {
                    logger.reportMissingImpl();
                }
            }
        } else if (commonApi == CommonApiType.COMMON_API_REPORT_SOCKET_IO) {
            if (data != null) {
                TrackerShell trackerShell = TrackerShell.getInstance();
                trackerShell.ensureService();
                TrackerService trackerService = trackerShell.service;
                if (trackerService != null) {
                    trackerService.trackBundle(data);
                } else {
                    trackerShell.reportMissingImpl();
                }
                LoggerShell logger = LoggerShell.getInstance();
                String stringBuilder = "COMMON_API_REPORT_SOCKET_IO " + data;
                logger.ensureService();
                LoggerService loggerService = logger.service;
                if (loggerService != null) {
                    loggerService.i("TronNativeUtils", stringBuilder);
                } else {
                    logger.reportMissingImpl();
                }
            }
        } else if (commonApi == CommonApiType.COMMON_API_CDN_SPEED_LIMIT_INFO) {
            // data is passed on without a null check.
            PlayerDNSProxy.getSpeedLimitInfo(data);
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_SYSTEMCLOCK_ELAPSEDREALTIME) {
            if (data != null) {
                data.putLong("systemclock_elapsedrealtime",SystemClock.elapsedRealtime());
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_DISK_SAVE) {
            // Key and value are stored as a user property through the app shell. DISK_GET reads
            // them back and writes an empty string when the key has no value.
            if (data != null) {
                String key = data.getString("key");
                String val = data.getString("val");
                AppShell.getInstance().setUserProperty(key, val);
            }
            return true;
        } else if (commonApi == CommonApiType.COMMON_API_DISK_GET) {
            if (data != null) {
                String key = data.getString("key");
                String val = AppShell.getInstance().getStringValue(key, "");
                data.putString("val", val);
            }
            return true;
        }
        return false;
    }
}

/*
 * Reads experiment switches and numeric settings for the player from the experiment config
 * service. isAB queries the service on every call and parses the answer as a boolean.
 * isABWithMemCache wraps it with a per-key cache in sABMap, so a key is looked up once until
 * mockClearCache empties the map. Many switches are chained, so a feature is on only when its own
 * key and every key it depends on are on. Static fields are evaluated once at class load, so later
 * config changes and cache clears leave them as they are.
 */
package com.media.tronplayer.util;

import android.text.TextUtils;

import app.shell.FlowControlShell;
import app.shell.ExpConfigShell;
import app.shell.NumberShell;

import java.util.concurrent.ConcurrentHashMap;

public class InnerPlayerGreyUtil {
    /**
     * Must stay declared before the static fields that call isABWithMemCache. Static initializers
     * run in textual order, so a field placed above it would find the map still null.
     */
    private static ConcurrentHashMap<String, Boolean> sABMap = new ConcurrentHashMap<>();
    public static final String ENABLE_START_ON_PREPARED = "ab_enable_start_on_prepared_5850";

    public static final String TAG = "InnerPlayerGreyUtil";

    public static boolean enableStartOnPrepared() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_start_on_prepared_5850", false);
    }

    public static boolean isAB(String abKey, boolean defvalue) {
        // The default is passed as the text "true" or "false". Boolean.parseBoolean returns true
        // only for "true" (ignoring case), so any other answer counts as off.
        return Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue(abKey, "" + defvalue));
    }

    /**
     * 实验开关并且添加了内存缓存
     */
    public static synchronized boolean isABWithMemCache(String abKey, boolean defvalue) {
        // Synchronized so the get, miss and put run as one step, and two threads asking for the
        // same new key cannot both query the service. Once stored, a value is returned for the
        // rest of the process, even if the config changes, unless the map is cleared.
        Boolean ret = sABMap.get(abKey);
        if (ret == null) {
            ret = InnerPlayerGreyUtil.isAB(abKey, defvalue);
            sABMap.put(abKey, ret);
        }
        return ret;
    }

    /**
     * Queried directly at class load, so these constants never enter sABMap.
     */
    public static final boolean enablePreCreateMediaCodec = InnerPlayerGreyUtil.isAB("ab_pre_create_mediacodec", false);

    public static final boolean enablePreCreateMediaCodecEveryTime = InnerPlayerGreyUtil.isAB("ab_enable_pre_create_mediacodec_everytime_0621", false);

    public static boolean enableUseNewThreadpoolNewHandler() {
        return ENABLE_USE_NEW_THREADPOOL_NEWHANDLER;
    }

    /**
     * It is declared after the method that returns it, which still works because it is initialized
     * when the class loads, before any call.
     */
    private static final boolean ENABLE_USE_NEW_THREADPOOL_NEWHANDLER = Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue("ab_use_new_threadpool_newhandler_5950", "false"));

    public static boolean enableFilterDiffCoreCallback() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_filter_diff_core_callback_0647", false);
    }

    public static final boolean ENABLE_USE_PLAYCONTROLLERMANAGER =
            Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue("ab_use_plcm_0611", "false"));

    public static final boolean ENABL_PLAYCONTROLLERMANAGER_REPORT_DATA =
            Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue("ab_use_plcm_report_data_0613", "false"));

    /**
     * Both limits fall back to the same number as their default text when the configured text does
     * not parse as an integer.
     */
    public static final int PLAYCONTROLLERMANAGER_PAUSE_TIME_LIMIT =
            NumberShell.getInstance()
                    .parseInt(ExpConfigShell.getInstance().getExpValue("ab_use_plcm_pause_time_limit", "15000"), 15 * 1000);
    public static final int PLAYCONTROLLERMANAGER_PLAYER_LIMIT =
            NumberShell.getInstance()
            .parseInt(ExpConfigShell.getInstance().getExpValue("ab_use_plcm_player_limit", "7"), 7);

    /**
     * These public flags are not final; each takes its value from the cached lookup at class load.
     */
    public static boolean PRELOAD_ENABLE_HTTPS = InnerPlayerGreyUtil.isABWithMemCache("ab_tcppreconnect_https_6430", false);

    /**
     * REPORTMODULE is also on when enableReportModuleOpt is on, and that switch itself needs the
     * bundle recycle key.
     */
    public static boolean REPORTMODULE = InnerPlayerGreyUtil.isABWithMemCache("ab_report_module_0640", false) || enableReportModuleOpt();

    public static boolean REPORTFIX = InnerPlayerGreyUtil.isABWithMemCache("ab_report_fix_0645", false);

    public static boolean enableVideoEventReport = InnerPlayerGreyUtil.isABWithMemCache("ab_video_event_report_6300", false);

    public static boolean REPORT_GL_ERROR = InnerPlayerGreyUtil.isABWithMemCache("gl_error_check_and_report_0636", false);

    public static boolean RELEASESNAPOPT = InnerPlayerGreyUtil.isABWithMemCache("ab_release_snap_opt_0640", false);

    public static boolean enableDataSourceOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_datasource_opt_0646", false) && REPORTMODULE;
    }

    public static boolean enableOnPreparedOpt() {
        // All four must be on: its own key, REPORTMODULE, the videostate key and bundle recycle.
        // For example, with the onprepared and videostate keys on but bundle recycle off,
        // enableVideoStateOpt is false, so this returns false.
        return InnerPlayerGreyUtil.isABWithMemCache("ab_onprepared_opt_0647", false) && REPORTMODULE && enableVideoStateOpt();
    }

    public static boolean enableVideoStateOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_videostate_opt_0647", false) && enableBundleRecycleOpt();
    }

    public static boolean enableBundleRecycleOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_bundle_recycle_opt_0648", false);
    }

    public static boolean enableTargetStateOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_target_state_opt_0651", false);
    }

    public static boolean enablePropertyModuleOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_property_module_0649", false);
    }

    public static boolean enableNativeMessageOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_native_message_opt_0648", false) && REPORTMODULE && enableVideoStateOpt();
    }

    public static boolean enableErrorModuleOpt() {
        // && short-circuits, so the later switches are looked up and cached only when the earlier
        // ones are true.
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_error_module_opt_0650", false) && enableVideoStateOpt() && enableReportModuleOpt();
    }

    public static boolean enableExceptionModuleOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_exception_module_opt_0650", false) && enableVideoStateOpt() && enableReportModuleOpt();
    }

    public static boolean enableAudioManagerModuleOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_audiomanager_module_0649", false);
    }

    public static boolean enableProgressModuleOpt() {
        // It chains through enableNativeMessageOpt, so it also needs REPORTMODULE, the videostate
        // key and bundle recycle.
        return InnerPlayerGreyUtil.isABWithMemCache("ab_enable_progress_module_opt_0650", false) && enableNativeMessageOpt();
    }

    public static boolean enableReportModuleOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_report_module_opt_0650", false) && enableBundleRecycleOpt();
    }

    public static boolean enableExceptionOpt() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_exception_opt_0655", false);
    }

    public static boolean enableVideoEnhance(String abkey) {
        return InnerPlayerGreyUtil.isABWithMemCache(abkey, false);
    }

    public static boolean enableSellaRix(String format, String definition) {
        // The key embeds format and definition, so each pair is cached separately; a null argument
        // appears as the text "null" in the key.
        return InnerPlayerGreyUtil.isABWithMemCache("pinduoduo_Android." + format + "." + definition + ".enable_video_sr_6550", false);
    }

    public static boolean isFlowControl(String ab, boolean expect) {
        // This one key always reports true without asking the flow-control service; every other
        // key is passed on with its expected value.
        if (TextUtils.equals(ab, "ab_player_cache_v2_5551")) {
            return true;
        }
        return FlowControlShell.getInstance().isFlowControl(ab, expect);
    }

    public static final boolean DEMO_UNIT_TEST = InnerPlayerGreyUtil.isABWithMemCache("demo_unit_test", false);

    public static void mockClearCache() {
        // Clears only the cache; static fields already computed at class load keep their values.
        sABMap.clear();
    }
}

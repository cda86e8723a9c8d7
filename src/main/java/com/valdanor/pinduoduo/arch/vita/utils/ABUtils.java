/*
 * Answers on/off feature questions by asking the config center held by VitaContext about named
 * flow-control keys, with a fallback when no config center is registered. Most switches are looked
 * up again on every call, so they follow config changes. openIndexOptimize is read once and then
 * cached for the life of the process. The pull/push and client-test switches instead read
 * experiment strings and parse them as booleans. A key-value store is also obtained lazily from
 * the Vita provider.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IVitaProvider;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public class ABUtils {

    private static final String TAG = "Vita.ABUtils";
    private static final String MMKV_VITA_AB = "vita_ab_mmkv";
    /**
     * Marks that openIndexOptimize already holds the config answer, and also serves as the lock
     * for the first read; once true, the config center is not asked again.
     */
    private static final AtomicBoolean hasReadIndexOp = new AtomicBoolean(false);
    /**
     * Cached answer for openIndexOptimize(); it is meaningful only after hasReadIndexOp has been
     * set.
     */
    private static boolean openIndexOptimize = false;
    /**
     * Built on first use by getAbMMKV(); it stays null while no provider is registered.
     */
    private static IVitaMMKV abMMKV = null;

    public static boolean isOpenVisitStatistics() {
        return isFlowControl("ab_comp_visit_statistics_5550", true);
    }

    public static boolean isRetriedCallbackSwitch() {
        return isFlowControl("retried_callback_switch", true);
    }

    /**
     * Unlike the shared helper, this returns false when there is no config center, even though the
     * key's default is true.
     */
    public static boolean isOpenVisitedRatio() {
        IConfigCenter configCenter = VitaContext.getConfigCenter();
        if (configCenter == null) {
            Logger.w(TAG, "isOpenCreateCompIndex configCenter is null");
            return false;
        } else {
            return configCenter.isFlowControl("ab_open_comp_usage_report_new_5540", true);
        }
    }

    public static boolean enableDailyUsageReport() {
        return isFlowControl("ab_comp_daily_usage_report_5630", true);
    }

    public static boolean isOpenAutoDownloadClean() {
        return isFlowControl("comp_auto_clean_5630", true);
    }

    public static boolean isCompManualUpdateSwitch() {
        return isFlowControl("ab_comp_manual_update_5700", true);
    }

    public static boolean isCompConversionRateReportSwitch() {
        return isFlowControl("ab_vita_comp_conversion_rate_report_5740", true);
    }

    public static boolean isCompFirstHitUpdateSwitch() {
        return isFlowControl("ab_comp_first_hit_update_5800", true);
    }

    public static boolean isNoUpdateLocalNullSwitch() {
        return isFlowControl("ab_vita_no_update_local_null_5800", false);
    }

    public static boolean isInterceptLoadFileSwitch() {
        return isFlowControl("ab_vita_Intercept_load_file_5790", false);
    }

    public static boolean isRetryDownloadSwitch() {
        return isFlowControl("ab_vita_retry_download_5790", false);
    }

    public static boolean isPrefixMatchSwitch() {
        return isFlowControl("ab_vita_prefix_match_5740", true);
    }

    /**
     * Double-checked read: the first check skips locking once the value is cached, and the second
     * stops two racing threads from both querying. The flag is set after the assignment, so a
     * thread that sees true also sees the stored value. Later config changes are ignored until the
     * process restarts.
     */
    public static boolean openIndexOptimize() {
        if(hasReadIndexOp.get()) {
            return openIndexOptimize;
        }
        synchronized (hasReadIndexOp) {
            if(hasReadIndexOp.get()) {
                return openIndexOptimize;
            }
            openIndexOptimize = isFlowControl("open_index_optimize", false);
            hasReadIndexOp.set(true);
            return openIndexOptimize;
        }
    }

    /**
     * Defaults to true when the config center lacks the key, but to false when no config center
     * exists at all.
     */
    public static boolean enableSoRequestOptimize() {
        return isFlowControl("ab_comp_so_optimize_5590",true, false);
    }

    public static boolean enableToOptimizeManualCompUpdate() {
        return isFlowControl("ab_vita_manual_qps_5570",true);
    }

    public static boolean enableIrisDownloadUrlCheck() {
        return isFlowControl("ab_comp_download_url_check_5590",true);
    }

    public static boolean compAutoUpdateSwitch() {
        return isFlowControl("ab_vita_comp_auto_update_swtich_5880",false);
    }

    /**
     * Same split default as enableSoRequestOptimize: true from the config center, false without
     * one.
     */
    public static boolean enableDeleteNotify() {
        return isFlowControl("ab_comp_delete_notify_5590",true, false);
    }

    public static boolean isSupportZipDiff() {
        return isFlowControl("support_zip_diff_switch", false);
    }

    public static boolean enableToCleanCompByServer() {
        return isFlowControl("ab_vita_clean_by_server_5560",true);
    }

    /**
     * Stays false until ConfigUtils reports a config update in this process. After that,
     * parseBoolean yields true only for "true" in any letter case, so any other value reads as
     * false.
     */
    public static boolean enablePullPushVitaClientQuery() {
        if (!ConfigUtils.hasConfigUpdatedInProcess()) {
            return false;
        }
        return Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_pull_push_query_6380","false"));
    }

    public static boolean enablePullPushVitaClientFetch() {
        if (!ConfigUtils.hasConfigUpdatedInProcess()) {
            return false;
        }
        return Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_pull_push_fetch_6380","false"));
    }

    /**
     * Unlike the two pull/push switches, this one does not wait for an in-process config update.
     */
    public static boolean enableVitaClientTest() {
        return Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_client_test_6380","false"));
    }

    /**
     * Uses the same default whether or not a config center is present.
     */
    private static boolean isFlowControl(@NonNull String key, boolean defaultValue) {
        return isFlowControl(key, defaultValue, defaultValue);
    }

    /**
     * defaultValueForNoConfigCenter is used only when VitaContext has no config center; otherwise
     * defaultValue is passed to the config center for keys it does not know.
     */
    private static boolean isFlowControl(@NonNull String key, boolean defaultValue, boolean defaultValueForNoConfigCenter) {
        IConfigCenter configCenter = VitaContext.getConfigCenter();
        if (configCenter == null) {
            return defaultValueForNoConfigCenter;
        } else {
            return configCenter.isFlowControl(key, defaultValue);
        }
    }

    /**
     * Returns null while no provider exists. If the provider returns null, abMMKV stays null, so
     * the next call asks the provider again.
     */
    private static IVitaMMKV getAbMMKV() {
        if(abMMKV == null) {
            IVitaProvider vitaProvider = VitaContext.getVitaProvider();
            if(vitaProvider == null) {
                return null;
            }
            abMMKV = vitaProvider.provideMmkv(MMKV_VITA_AB, true, null);
        }
        return abMMKV;
    }
}

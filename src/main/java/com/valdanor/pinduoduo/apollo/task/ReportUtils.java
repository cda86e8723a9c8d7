/*
 * Builds and sends stats reports. Cost-time records are assembled on a background handler and
 * appended to pendingReports rather than sent. The other methods pass tag, value and time maps to
 * RemoteConfig.provider's reportStats or reportStatsLater, either on the BS thread pool or
 * directly. The two titan-update reports share one fixed report id and differ only in their type
 * tag and version types.
 */
package com.valdanor.pinduoduo.apollo.task;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.config.model.ConfigMaps;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportUtils {
    /**
     * A plain ArrayList that recordCostTime appends to while holding the ReportUtils class lock.
     * Other code touching it should hold that same lock.
     */
    public static List<ConfigMaps> pendingReports = new ArrayList<>();

    static {
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }

    /**
     * Moves the work onto the BS background handler so the caller does not wait. The abKey, count
     * and CPU arguments are fixed to "", -1 and -1L, so only type and costTime are recorded.
     */
    public static void reportCostTimeAsync(final String mark, final long costFirstTime) {
        Runnable costTask = new Runnable() {
            @Override
            public void run() {
                recordCostTime(mark, "", costFirstTime, -1, -1L);
            }
        };
        ThreadPoolDelegate.InstanceHolder.INSTANCE.getBackgroundHandler(ThreadBiz.BS).handler.post(costTask);
    }


    /**
     * Synchronized so concurrent appends to the ArrayList are serialised. Outside the main process
     * nothing is recorded.
     */
    public static synchronized void recordCostTime(String type, String abKey, long costTime, int count, long threadCpuCostTime) {
        Key key = ConfigUtils.aesKey;
        if (!ProcessUtils.isMainProcess) {
            return;
        }

        Logger.i("Apollo.ReportUtils", "cost time report tagType %s, costTime: %d, threadCpuCostTime: %d", type, costTime, threadCpuCostTime);
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("type", type);
        if (!TextUtils.isEmpty(abKey)) {
            tagMap.put("ab_key", abKey);
        }
        // Negative values mean "not given". For example, recordCostTime("main_trigger", "", 120,
        // -1, -1L) gives tags {type=main_trigger, is_process_start_by_user=false} and times
        // {costTime=120}.
        if (count >= 0) {
            tagMap.put("count", String.valueOf(count));
        }
        RemoteConfig remoteConfig = RemoteConfig.instance;
        // Always the string "false" on this path.
        tagMap.put("is_process_start_by_user", "false");

        final Map<String, Long> timesMap = new HashMap<>();
        timesMap.put("costTime", costTime);
        if (threadCpuCostTime >= 0) {
            timesMap.put("threadCpuCostTime", threadCpuCostTime);
        }

        ConfigMaps map = new ConfigMaps();
        map.defaultValues = tagMap;
        map.timestamps = timesMap;
        pendingReports.add(map);
    }

    /**
     * Runs on the reserved BS executor and calls reportStatsLater. The maps are captured by
     * reference, so callers should not change them after this call.
     */
    public static void reportImmediately(final long cowAddr, final Map<String, String> tagMap, final Map<String, String> valueMap, final Map<String, Long> timesMap) {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(ThreadBiz.BS, "RemoteConfig#immediatelyReport", new Runnable() {
            @Override
            public void run() {
                RemoteConfig.provider.reportStatsLater(cowAddr,tagMap, valueMap, timesMap);
            }
        });
    }

    /**
     * Same as reportImmediately, but it calls reportStats instead of reportStatsLater.
     */
    public static void reportImmediatelyPmm(final long cowAddr, final Map<String, String> tagMap, final Map<String, String> valueMap, final Map<String, Long> timesMap) {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(ThreadBiz.BS, "RemoteConfig#immediatelyReportPmm", new Runnable() {
            @Override
            public void run() {
                RemoteConfig.provider.reportStats(cowAddr,tagMap, valueMap, timesMap);
            }
        });
    }

    public static void reportTitanUpdate(final String oldVersion, final String newVersion) {
        try {
            Map<String, String> tagMap = new HashMap<>();
            tagMap.put("type", "config_titan_update");
            tagMap.put("ab_update_process_name", Foundation.instance().appTools().processName());

            Map<String, String> valueMap = new HashMap<>();
            // Concatenating with "" turns a null version into the text "null" rather than
            // throwing.
            valueMap.put("ab_old_version", "" + oldVersion);
            valueMap.put("ab_new_version", "" + newVersion);
            // TextUtils.equals treats two nulls as equal, so the equal marker is added in that
            // case too.
            if (TextUtils.equals(oldVersion, newVersion)) {
                valueMap.put("ab_version_equal", "ab_version_equal");
            }

            // No times map is sent. Any exception, such as a null provider, is caught and logged
            // instead of reaching the caller.
            RemoteConfig.provider.reportStatsLater(10465L, tagMap, valueMap, null);
        } catch (Exception e) {
            Logger.e("Apollo.ReportUtils", "reportTitanUpdate exception", e);
        }
    }

    public static void reportAbTitanUpdate(final long oldVersion, final long newVersion) {
        try {
            Map<String, String> tagMap = new HashMap<>();
            tagMap.put("type", "ab_titan_update");
            tagMap.put("ab_update_process_name",  Foundation.instance().appTools().processName());

            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("ab_old_version", "" + oldVersion);
            valueMap.put("ab_new_version", "" + newVersion);
            // The versions are primitive longs, so == compares their values directly.
            if (oldVersion == newVersion) {
                valueMap.put("ab_version_equal", "ab_version_equal");
            }
            RemoteConfig.provider.reportStatsLater(10465L, tagMap, valueMap, null);
        } catch (Exception e) {
            Logger.e("Apollo.ReportUtils", "reportTitanUpdate exception", e);
        }
    }
}

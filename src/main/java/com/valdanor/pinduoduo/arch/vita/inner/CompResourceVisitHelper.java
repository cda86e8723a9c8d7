/*
 * Tracks which installed components, and which of their files, are touched during a session,
 * stores that in key-value stores, and on the next session turns it into usage reports and cleanup
 * decisions. One lazily built instance takes input through updateVisitData and updateUsedCompId,
 * which run their work on a background executor. The first updateVisitData call reports the
 * previous session's stored visit data, and only then, in the main process, wipes and rebuilds the
 * per-component records for the current session. Reporting produces per-component access-rate
 * events, cross-launch visit counts that can flag or delete never-visited manually installed
 * components, daily used/unused streaks, and a once-a-day used-component report.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.CompDailyUsageStatisticsInfo;
import com.valdanor.pinduoduo.arch.vita.model.CompResourceVisitInfo;
import com.valdanor.pinduoduo.arch.vita.model.CompResourceVisitStatisticsInfo;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.vita.comp.local.LocalCompListenerNotifier;
import com.valdanor.pinduoduo.vita.comp.task.CompUpdateIdTask;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompResourceVisitHelper {
    /**
     * Marker key kept in the visit-ratio store. It is true while initCompResourceInfo rewrites the
     * store and false once the rewrite finishes, so a true value found at report time means the
     * stored records are incomplete.
     */
    private static final String KEY_COMP_VISIT_FLAG = "comp_visit_flag";
    private static final String TAG = "Vita.CompResourceVisitHelper";
    private static final String MMKV_COMP_RESOURCE_USED = "comp_resource_used";
    private static final String MMKV_COMP_RESOURCE_VISIT = "comp_resource_visit";
    private static final String MMKV_COMP_RESOURCE_VISIT_RATIO = "comp_resource_visit_ratio";
    private static final String KEY_COMP_VISIT_STATISTICS = "comp_visit_statistics";
    private static final String KEY_COMP_VISIT = "comp_visit";
    /**
     * Once this boolean is true in the visit store, the one-time wipe of old cross-launch visit
     * statistics in calculateResourceVisitStatistics is skipped.
     */
    private static final String KEY_COMP_VISIT_STATISTICS_RESET = "comp_visit_statistics_reset_5580";
    private static final String KEY_COMP_DAILY_USAGE_STATISTICS = "comp_daily_usage_statistics";
    private static final String KEY_COMP_DELETABLE_MANUAL_COMPONENTS = "component.deletable_manual_components";
    private static final String KEY_COMP_CLEAN_MANUAL_COMPONENTS_INTERVAL_TIMES = "component.clean_manual_components_interval_times";
    private static final String KEY_INSPECT_INTERVAL = "inspectInterval";
    private static final String KEY_INVOKE_TIMES = "invokeTimes";
    /**
     * Suffixes appended to a component key to build the sibling keys for its build number and size
     * in the offline-component store. reportManualCleanData skips keys ending in them so that each
     * component is counted once.
     */
    private final String COMP_BUILD_NO_SUFFIX = "_buildNo";
    private final String COMP_SIZE_SUFFIX = "_size";
    private static volatile CompResourceVisitHelper sInstance;
    /**
     * Cached copy of the index file sets written to the offline index store, keyed by component
     * key. It is filled by execClean and emptied by removeOfflineIndexInfo.
     */
    private final Map<String, Set<String>> mIndexes = new ConcurrentHashMap<>();
    /**
     * Current session's per-component visit records, keyed by unique component name. Only
     * initCompResourceInfo fills it, so in any process where that method has not run,
     * updateVisitData finds nothing and records no visit.
     */
    private final Map<String, CompResourceVisitInfo> compVisitMap = new ConcurrentHashMap<>();
    /**
     * Makes initCompResourceInfo run its rebuild at most once per instance. It is read and written
     * only inside that synchronized method.
     */
    private boolean isLoaded = false;

    @Nullable
    private IVitaMMKV compResourceUsedMMKV;

    @Nullable
    private IVitaMMKV compResourceVisitStatisticsMMKV;

    @Nullable
    private IVitaMMKV compResourceVisitRatioMMKV;

    /**
     * Makes reportCompVisitRatio run at most once per instance. It is set before any early return,
     * so a skipped report in the background or in another process is not retried.
     */
    private boolean isReported = false;

    /**
     * Cross-launch visit statistics, loaded lazily from the visit store. Because loading happens
     * only while this is null, the whole statistics pass in calculateResourceVisitStatistics runs
     * once per instance.
     */
    @Nullable
    private Map<String, CompResourceVisitStatisticsInfo> compVisitStatisticsMap;

    /**
     * Daily used/unused statistics per component. It stays null until
     * calculateResourceDailyUsageStatistics runs, so getNoUsedStatisticsInfo returns its default
     * before that.
     */
    private Map<String, CompDailyUsageStatisticsInfo> compDailyUsageStatisticsMap;

    @Nullable
    private IVitaMMKV mIndexMMKV;

    @Nullable
    private IVitaMMKV mOfflineCompInfoMMKV;

    /**
     * Read once from an experiment value in the constructor. It decides whether manual components
     * may be deleted and whether the two offline stores are opened at all.
     */
    private boolean isCleanManualCompSwitch = false;

    /**
     * Receives local component changes. Add, upgrade and downgrade are forwarded to the notifier
     * together with this listener. A removal posts a CompUpdateIdTask, built with this helper and
     * the removed info, to a BS handler instead of handling it on the calling thread.
     */
    private final LocalCompInfoManager.Listener localCompListener = new LocalCompInfoManager.Listener() {
        @Override
        public void onCompAdd(LocalComponentInfo localComponentInfo, boolean isFromReady) {
            LocalCompListenerNotifier.notifyCompAdd(this, localComponentInfo, isFromReady);
        }

        @Override
        public void onCompUpgrade(LocalComponentInfo oldComponentInfo, LocalComponentInfo newComponentInfo, boolean isFromReady) {
            LocalCompListenerNotifier.notifyCompUpgrade(this, oldComponentInfo, newComponentInfo, isFromReady);
        }

        @Override
        public void onCompDowngrade(LocalComponentInfo oldComponentInfo, LocalComponentInfo newComponentInfo, boolean isFromReady) {
            LocalCompListenerNotifier.notifyCompDowngrade(this, oldComponentInfo, newComponentInfo, isFromReady);
        }

        @Override
        public void onCompRemove(@NonNull LocalComponentInfo localComponentInfo, boolean isDowngrade) {
            CompUpdateIdTask task = new CompUpdateIdTask(CompResourceVisitHelper.this, isDowngrade, localComponentInfo);
            HandlerBuilder.createHandler(ThreadBiz.BS).handler.post(task);
        }
    };

    /**
     * Runs once per process because of the singleton. It registers the listener, so component
     * changes are observed from the first getInstance call onward.
     */
    private CompResourceVisitHelper() {
        isCleanManualCompSwitch = Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("exp_vita_clean_manual_comp_6050", "false"));

        VitaContext.getModuleProvider().localCompInfoManager().addListener(localCompListener);
    }

    /**
     * Double-checked lazy singleton. sInstance is volatile, so a thread that sees it non-null also
     * sees a fully constructed helper.
     */
    public static CompResourceVisitHelper getInstance() {
        if (sInstance == null) {
            synchronized (CompResourceVisitHelper.class) {
                if (sInstance == null) {
                    sInstance = new CompResourceVisitHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Forgets a component's current-session record, both in memory and in the visit-ratio store.
     * The next report then has no entry for it, and later visits to it are ignored until the
     * records are rebuilt.
     */
    public void updateCompId(String compId) {
        if (TextUtils.isEmpty(compId)) {
            return;
        }
        Logger.i(TAG, "updateCompId compId : %s", compId);
        this.compVisitMap.remove(compId);
        getCompResourceVisitRatioMMKV().remove(compId).commit();
    }

    /**
     * Records whether a component was resolved by name. When exactly one name is given, that name
     * is stored as used (true). When no names are given, componentKey is stored as false, but only
     * if it has no entry yet, so an earlier true is never overwritten. Calls with several names or
     * a null key change nothing.
     */
    public void updateUsedCompId(List<String> compNames, String componentKey) {
        if (!ABUtils.isCompConversionRateReportSwitch()) {
            return;
        }
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "CompResourceVisitHelper#updateUsedCompId", new Runnable() {
            @Override
            public void run() {
                // The checks run on the worker thread against the captured arguments, so the
                // caller returns at once even for input that is then ignored.
                if (componentKey == null || (compNames != null && compNames.size() > 1)) {
                    return;
                }
                try {
                    if (compNames != null && compNames.size() == 1) {
                        getCompResourceUsedMMKV().putBoolean(compNames.get(0), true).commit();
                    } else {
                        if (!getCompResourceUsedMMKV().contains(componentKey)) {
                            getCompResourceUsedMMKV().putBoolean(componentKey, false).commit();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "updateVisitCompId exception", e);
                }
            }
        });
    }

    /**
     * Marks one resource of one component as visited in this session. Before that, it triggers the
     * one-time report of the previous session and the main-process rebuild of the records.
     */
    public void updateVisitData(String compRepresent, String resourcePath) {
        // ab controls whether to open the visited ratio report
        if (!ABUtils.isOpenVisitedRatio()) {
            Logger.d(TAG, "updateVisitData switch is not open");
            return;
        }
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "CompResourceVisitHelper#updateVisitData", () -> {
            // first check whether it has been reported
            reportCompVisitRatio();

            // determine whether it is currently the main process
            if (VitaUtils.isMainProcess()) {
                initCompResourceInfo();
            }
            // The visit is counted only when the represent/path pair resolves to exactly one
            // component. No match and several matches are both dropped.
            List<String> compIds = CompIndexHelper.getInstance().findRealNameByCompRepresent(compRepresent, resourcePath);
            if (compIds == null || compIds.size() != 1) {
                Logger.w(TAG, "updateVisitData compIds: %s", compIds);
                return;
            }
            String compId = compIds.get(0);
            CompResourceVisitInfo compResourceVisitInfo = compVisitMap.get(compId);
            if (compResourceVisitInfo == null) {
                Logger.w(TAG, "updateVisitData compResourceVisitInfo is null");
                return;
            }
            // A component counts as visited even when the path is null or not among its tracked
            // files.
            compResourceVisitInfo.setVisited(true);
            Map<String, Boolean> resourceVisitInfo = compResourceVisitInfo.getResourceVisitInfo();
            if (resourcePath != null) {
                String formattedPath = VitaUtils.formatPath(resourcePath);
                // Only paths already tracked with the value false are flipped to true. Unknown
                // paths are never added, so the size of the map, used later as the denominator of
                // the access rate, stays fixed.
                if (resourceVisitInfo != null && resourceVisitInfo.get(formattedPath) != null && !resourceVisitInfo.get(formattedPath)) {
                    resourceVisitInfo.put(formattedPath, true);
                }
            }

            try {
                // The whole record is rewritten on every visit, so the store holds the latest
                // state if the process ends before the next session's report.
                getCompResourceVisitRatioMMKV().putString(compId, safeToJson(compResourceVisitInfo)).commit();
            } catch (Exception e) {
                Logger.e(TAG, "updateVisitData exception", e);
            }
        });
    }

    /**
     * Reads the persisted daily statistics directly from the store and returns null when nothing
     * is stored. Unlike getNoUsedStatisticsInfo, it does not use the in-memory map.
     */
    public Map<String, CompDailyUsageStatisticsInfo> getMapCompDailyUsageStatisticsInfos() {
        String json = getCompResourceVisitStatisticsMMKV().getString(KEY_COMP_DAILY_USAGE_STATISTICS);
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.fromJson(json, new TypeToken<Map<String, CompDailyUsageStatisticsInfo>>() {
            }.getType());
        }
        return null;
    }

    /**
     * @return int冷启动次数 int过去多少天使用时长
     */
    @NonNull
    public Pair<Integer, Integer> getNoUsedStatisticsInfo(@NonNull String compKey) {
        if (compDailyUsageStatisticsMap != null) {
            CompDailyUsageStatisticsInfo info = compDailyUsageStatisticsMap.get(compKey);
            if (info != null) {
                Logger.i(TAG, "statistics info key=%s coldCount=%d days=%d lastUsed=%b used=%b",
                        compKey, info.getColdCount(), info.getDays(), info.isLastUsed(), info.isUsed());
                if (!info.isLastUsed() && !info.isUsed()) {
                    return Pair.create(info.getColdCount(), info.getDays());
                }
            }
        }
        return Pair.create(-1, 0);
    }

    /**
     * Returns null whenever manual-component cleanup is switched off. Every caller checks for null
     * before writing, so with the switch off nothing is recorded about deleted components.
     */
    @Nullable
    private IVitaMMKV getOfflineCompInfoMMKV() {
        if (!isCleanManualCompSwitch) {
            return null;
        }
        if (null != mOfflineCompInfoMMKV) {
            return mOfflineCompInfoMMKV;
        }
        synchronized (CompResourceVisitHelper.class) {
            if (null == mOfflineCompInfoMMKV) {
                // Opened with false as the second argument, unlike the three stores below, which
                // pass true.
                mOfflineCompInfoMMKV = VitaContext.getVitaProvider().provideMmkv("vita_manual_comp_offline_comp_info_index", false, null);
                Logger.i(TAG, "on init mmkv: vita_manual_comp_offline_comp_info_index, isTitan: %s", ProcessUtils.isTitanProcess());
            }
        }
        return mOfflineCompInfoMMKV;
    }

    @Nullable
    private IVitaMMKV getIndexMMKV() {
        if (!isCleanManualCompSwitch) {
            return null;
        }
        if (null != mIndexMMKV) {
            return mIndexMMKV;
        }
        synchronized (CompResourceVisitHelper.class) {
            if (null == mIndexMMKV) {
                mIndexMMKV = VitaContext.getVitaProvider().provideMmkv("vita_manual_comp_offline_index", false, null);
                Logger.i(TAG, "on init mmkv: vita_manual_comp_offline_index, isTitan: %s", ProcessUtils.isTitanProcess());
            }
        }
        return mIndexMMKV;
    }

    /**
     * Lazily opens the store that holds visit statistics, daily statistics and the reset marker.
     * It is created at most once under the class lock.
     */
    @NonNull
    private IVitaMMKV getCompResourceVisitStatisticsMMKV() {
        if (null != compResourceVisitStatisticsMMKV) {
            return compResourceVisitStatisticsMMKV;
        }
        synchronized (CompResourceVisitHelper.class) {
            if (null == compResourceVisitStatisticsMMKV) {
                compResourceVisitStatisticsMMKV = VitaContext.getVitaProvider().provideMmkv(MMKV_COMP_RESOURCE_VISIT, true, null);
                Logger.i(TAG, "on init mmkv: %s， isTitan: %s", MMKV_COMP_RESOURCE_VISIT, ProcessUtils.isTitanProcess());
            }
        }
        return compResourceVisitStatisticsMMKV;
    }

    /**
     * Lazily opens the store of per-component visit records plus the in-progress marker. Keys are
     * unique component names and values are JSON.
     */
    @NonNull
    private IVitaMMKV getCompResourceVisitRatioMMKV() {
        if (null != compResourceVisitRatioMMKV) {
            return compResourceVisitRatioMMKV;
        }

        synchronized (CompResourceVisitHelper.class) {
            if (null == compResourceVisitRatioMMKV) {
                compResourceVisitRatioMMKV = VitaContext.getVitaProvider().provideMmkv(MMKV_COMP_RESOURCE_VISIT_RATIO, true, null);
                Logger.i(TAG, "on init mmkv: %s, isTitan: %s", MMKV_COMP_RESOURCE_VISIT_RATIO, ProcessUtils.isTitanProcess());
            }
        }
        return compResourceVisitRatioMMKV;
    }

    /**
     * Lazily opens the store of used flags written by updateUsedCompId. reportCompUsedData clears
     * it after reporting.
     */
    @NonNull
    private IVitaMMKV getCompResourceUsedMMKV() {
        if (null != compResourceUsedMMKV) {
            return compResourceUsedMMKV;
        }

        synchronized (CompResourceVisitHelper.class) {
            if (null == compResourceUsedMMKV) {
                compResourceUsedMMKV = VitaContext.getVitaProvider().provideMmkv(MMKV_COMP_RESOURCE_USED, true, null);
                Logger.i(TAG, "on init mmkv: %s， isTitan: %s", MMKV_COMP_RESOURCE_USED, ProcessUtils.isTitanProcess());
            }
        }

        return compResourceUsedMMKV;
    }

    /**
     * Reports the used flags at most once a day. For example, if the last report time is 30 hours
     * ago, 30 h exceeds 24 h and a report is sent. If the stored time is missing it defaults to 0,
     * so the first call always reports.
     */
    private void reportCompUsedData() {
        if (!ABUtils.isCompConversionRateReportSwitch()) {
            return;
        }
        // This timestamp lives in the file manager's store, not in the used-flag store, so the
        // clear() below does not reset it.
        long compUsedReportTime = VitaFileManager.get().getMmkv().getLong("comp_used_report_time", 0);
        boolean shouldReport = System.currentTimeMillis() - compUsedReportTime > DateUtils.DAY_IN_MILLIS;
        Logger.d(TAG, "shouldReport is %b", shouldReport);
        if (shouldReport) {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "CompResourceVisitHelper#reportCompUsedData", new Runnable() {
                @Override
                public void run() {
                    String[] compVisitAllKeys = getCompResourceUsedMMKV().getAllKeys();
                    if (compVisitAllKeys == null || compVisitAllKeys.length <= 0) {
                        Logger.w(TAG, "reportCompUsedData compVisitAllKeys is empty");
                        return;
                    }
                    // A summary event is sent first, then one event per stored key carrying the
                    // component id and its flag.
                    Map<String, String> compRatioInfo = StringHelper.singletonMap("eventType", "reportConversionRate");
                    Logger.i(TAG, "reportCompVisitRatio ratio: %s", compRatioInfo);
                    ReportUtil.report("compUsed", compRatioInfo, null, null, null);
                    for (String key : compVisitAllKeys) {
                        if (TextUtils.isEmpty(key)) {
                            Logger.w(TAG, "reportCompVisitRatio key is empty");
                            continue;
                        }
                        boolean exist = getCompResourceUsedMMKV().getBoolean(key);
                        Map<String, String> usedCompMap = StringHelper.singletonMap("eventType", "usedComp");
                        usedCompMap.put("compId", CompIdUtils.getCompId(key));
                        usedCompMap.put("exist", Boolean.toString(exist));
                        Logger.i(TAG, "reportCompVisitRatio ratio: %s", usedCompMap);
                        ReportUtil.report("compUsed", usedCompMap, null, null, null);
                    }
                    // Clearing comes before the timestamp update, so flags recorded after this
                    // point start the next day's window.
                    getCompResourceUsedMMKV().clear().commit();
                    VitaFileManager.get().getMmkv().putLong("comp_used_report_time", System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Synchronized with the other statistics passes and the rebuild, so the previous session's
     * records cannot be cleared while they are read here.
     */
    private synchronized void reportCompVisitRatio() {
        if (isReported) {
            return;
        }
        isReported = true;

        // The background and process checks come after isReported is set, so a launch that starts
        // in the background never reports its previous session from this instance.
        if (VitaContext.getModuleProvider().foreground().isBackground()) {
            Logger.i(TAG, "app is in background, don't report");
            return;
        }

        if (!VitaUtils.isMainProcess()) {
            Logger.i(TAG, "Non-main process does not report");
            return;
        }

        String[] compVisitAllKeys = getCompResourceVisitRatioMMKV().getAllKeys();
        if (compVisitAllKeys == null || compVisitAllKeys.length <= 0) {
            Logger.w(TAG, "reportCompVisitRatio compVisitAllKeys is empty");
            return;
        }

        // A true marker means the last rebuild did not finish, so the stored records may cover
        // only some components and are not reported.
        if (getCompResourceVisitRatioMMKV().getBoolean(KEY_COMP_VISIT_FLAG, false)) {
            Logger.w(TAG, "reportCompVisitRatio flag is true");
            return;
        }

        ConcurrentHashMap<String, CompResourceVisitInfo> compVisitRatioMap = new ConcurrentHashMap<>();
        for (String key : compVisitAllKeys) {
            // The marker key shares the store with component records and must not be parsed as
            // one.
            if (TextUtils.isEmpty(key) || TextUtils.equals(key, KEY_COMP_VISIT_FLAG)) {
                Logger.w(TAG, "reportCompVisitRatio key is empty");
                continue;
            }
            String value = getCompResourceVisitRatioMMKV().getString(key);
            if (TextUtils.isEmpty(value)) {
                Logger.w(TAG, "reportCompVisitRatio value is empty, key: %s", key);
                continue;
            }
            CompResourceVisitInfo compResourceVisitInfo = GsonUtils.fromJson(value, CompResourceVisitInfo.class);
            if (compResourceVisitInfo == null) {
                Logger.w(TAG, "reportCompVisitRatio compResourceVisitInfo is null");
                continue;
            }

            // Only records that parse successfully go into the map handed to the two statistics
            // passes below.
            compVisitRatioMap.put(key, compResourceVisitInfo);

            Map<String, String> usedComp = new HashMap<>();
            Map<String, String> extraMap = new HashMap<>();
            Map<String, Float> floatMap = new HashMap<>();
            Map<String, Long> longMap = new HashMap<>();

            usedComp.put("type", "usedRate");
            usedComp.put("compId", CompIdUtils.getCompId(key));
            // The empty string concatenation turns the boolean into "true" or "false" for the
            // string-only dimension map.
            usedComp.put("isUsed", "" + compResourceVisitInfo.isVisited());
            extraMap.put("version", compResourceVisitInfo.getVersion());
            // longMap is filled here but not passed to report below; only floatMap's validRate is
            // sent.
            calculateResourceVisit(key, compResourceVisitInfo.getResourceVisitInfo(), floatMap, longMap);
            Logger.i(TAG, "reportCompVisitRatio ratio: %s extraMap: %s floatMap: %s", usedComp, extraMap, floatMap);
            ReportUtil.report("relativeAccessRate", usedComp, extraMap, floatMap, null);
        }

        Logger.i(TAG, "reportCompVisitRatio compVisitAllKeys size: %d compVisitRatioMap size: %d", compVisitAllKeys.length, compVisitRatioMap.size());
        calculateResourceVisitStatistics(compVisitRatioMap);
        calculateResourceDailyUsageStatistics(compVisitRatioMap);
        reportCompUsedData();
    }

    /**
     * Keeps, across launches, a launch count and a visit count for each manually installed
     * component, then hands the result to checkData. It runs at most once per instance.
     */
    private synchronized void calculateResourceVisitStatistics(@NonNull Map<String, CompResourceVisitInfo> compVisitRatioMap) {
        // ab whether open the visit statistics
        if (!ABUtils.isOpenVisitStatistics()) {
            Logger.i(TAG, "visit statistics is closed");
            return;
        }

        if (!VitaUtils.isMainProcess()) {
            Logger.i(TAG, "not main process, it doesn't need to visit statistics");
            return;
        }

        try {
            /// reset data
            if (!getCompResourceVisitStatisticsMMKV().getBoolean(KEY_COMP_VISIT_STATISTICS_RESET, false)) {
                getCompResourceVisitStatisticsMMKV().remove(KEY_COMP_VISIT_STATISTICS);
                Logger.i(TAG, "reset data");
                getCompResourceVisitStatisticsMMKV().putBoolean(KEY_COMP_VISIT_STATISTICS_RESET, true).commit();
            }

            if (compVisitStatisticsMap == null) {
                String json = getCompResourceVisitStatisticsMMKV().getString(KEY_COMP_VISIT_STATISTICS);
                if (!TextUtils.isEmpty(json)) {
                    // Parsed from JSON if present, otherwise started empty. A stored literal that
                    // parses to null would make the loop below throw, which the catch turns into a
                    // skipped pass.
                    compVisitStatisticsMap = GsonUtils.fromJson(json, new TypeToken<Map<String, CompResourceVisitStatisticsInfo>>() {
                    }.getType());
                } else {
                    compVisitStatisticsMap = new HashMap<>();
                }

                List<String> removeKeys = new ArrayList<>();
                List<LocalComponentInfo> localComponentInfos = VitaContext.getVitaManager().getAllLocalCompInfo();
                Map<String, LocalComponentInfo> localComponentInfoMap = new HashMap<>();
                for (LocalComponentInfo info : localComponentInfos) {
                    if (info == null || TextUtils.isEmpty(info.uniqueName))
                        continue;
                    localComponentInfoMap.put(info.uniqueName, info);
                }
                /// Process the old data
                for (Map.Entry<String, CompResourceVisitStatisticsInfo> statisticsInfo : compVisitStatisticsMap.entrySet()) {
                    CompResourceVisitStatisticsInfo info = statisticsInfo.getValue();
                    if (info == null)
                        continue;
                    // Every surviving entry gains one launch per pass. New entries created below
                    // start at 1 instead, so they are not counted twice.
                    info.setCodeStartCount(info.getCodeStartCount() + 1);
                    // Entries are matched by their stored compId against installed unique names,
                    // so entries for components no longer installed are dropped.
                    if (!localComponentInfoMap.containsKey(info.getCompId())) {
                        removeKeys.add(info.getCompId());
                    }
                }
                /// remove uninstall components
                for (String key : removeKeys) {
                    // Removal happens after the loop, because removing from a HashMap while
                    // iterating its entry set would throw ConcurrentModificationException.
                    compVisitStatisticsMap.remove(key);
                }

                for (Map.Entry<String, CompResourceVisitInfo> entry : compVisitRatioMap.entrySet()) {
                    String compKey = entry.getKey();
                    CompResourceVisitInfo compResourceVisitInfo = entry.getValue();
                    if (TextUtils.isEmpty(compKey) || compResourceVisitInfo == null) {
                        continue;
                    }

                    LocalComponentInfo localComponentInfo = localComponentInfoMap.get(compKey);
                    if (localComponentInfo == null) {
                        continue;
                    }

                    // Only manual-upgrade components are tracked. A component whose upgrade type
                    // is no longer manual loses its statistics.
                    if (localComponentInfo.upgradeType != LocalComponentInfo.UPGRADE_TYPE_MANUAL) {
                        /// upgrade data reset
                        compVisitStatisticsMap.remove(compKey);
                        continue;
                    }

                    CompResourceVisitStatisticsInfo statisticsInfo = compVisitStatisticsMap.get(compKey);
                    if (statisticsInfo == null) {
                        Logger.i(TAG, "find a new component: key=%s", compKey);
                        statisticsInfo = new CompResourceVisitStatisticsInfo();
                        statisticsInfo.setCompId(compKey);
                        statisticsInfo.setCodeStartCount(1);
                        compVisitStatisticsMap.put(compKey, statisticsInfo);
                    }

                    // The visit flag comes from the previous session's record, so visitCount is
                    // the number of launches in which the component was used.
                    if (compResourceVisitInfo.isVisited()) {
                        statisticsInfo.setVisitCount(statisticsInfo.getVisitCount() + 1);
                        Logger.i(TAG, "visit statistics: key=%s count=%d", compKey, statisticsInfo.getVisitCount());
                    }
                }

                // Persisting happens inside checkData on every path that returns normally.
                checkData();
            }
        } catch (Throwable t) {
            Logger.e(TAG, "visit statistics exception", t);
        }
    }

    /**
     * Tracks per component how many cold starts have passed and whether it was used within
     * day-long windows, reports each window as it closes, and persists the map. Like the visit
     * pass, it runs once per instance because it is gated on the map being null.
     */
    private synchronized void calculateResourceDailyUsageStatistics(@NonNull Map<String, CompResourceVisitInfo> compVisitRatioMap) {
        // ab whether open the daily usage statistics
        if (!ABUtils.enableDailyUsageReport()) {
            Logger.i(TAG, "daily usage is closed");
            return;
        }

        if (!VitaUtils.isMainProcess()) {
            Logger.i(TAG, "not main process, it doesn't need to calc daily usage");
            return;
        }

        try {
            if (compDailyUsageStatisticsMap == null) {
                String json = getCompResourceVisitStatisticsMMKV().getString(KEY_COMP_DAILY_USAGE_STATISTICS);
                if (!TextUtils.isEmpty(json)) {
                    compDailyUsageStatisticsMap = GsonUtils.fromJson(json, new TypeToken<Map<String, CompDailyUsageStatisticsInfo>>() {
                    }.getType());
                } else {
                    compDailyUsageStatisticsMap = new HashMap<>();
                }

                List<LocalComponentInfo> localComponentInfos = VitaContext.getVitaManager().getAllLocalCompInfo();
                Map<String, LocalComponentInfo> localInfoMap = new HashMap<>();
                for (LocalComponentInfo info : localComponentInfos) {
                    if (info == null || TextUtils.isEmpty(info.uniqueName)) {
                        continue;
                    }
                    localInfoMap.put(info.uniqueName, info);
                }

                List<String> needRemove = new ArrayList<>();
                for (Map.Entry<String, CompDailyUsageStatisticsInfo> entry : compDailyUsageStatisticsMap.entrySet()) {
                    CompDailyUsageStatisticsInfo statisticsInfo = entry.getValue();
                    String key = entry.getKey();
                    if (statisticsInfo == null) {
                        continue;
                    }

                    // Statistics are kept only for keys that are still installed. Removal is
                    // deferred until after iteration for the same reason as in the visit pass.
                    if (!localInfoMap.containsKey(key)) {
                        Logger.i(TAG, "local component is delete, remove statistics info: key=%s", key);
                        needRemove.add(key);
                    }
                }

                for (String key : needRemove) {
                    compDailyUsageStatisticsMap.remove(key);
                }

                long nowTime = System.currentTimeMillis();
                for (Map.Entry<String, CompResourceVisitInfo> entry : compVisitRatioMap.entrySet()) {
                    String compKey = entry.getKey();
                    CompResourceVisitInfo compResourceVisitInfo = entry.getValue();
                    if (TextUtils.isEmpty(compKey) || compResourceVisitInfo == null) {
                        continue;
                    }

                    LocalComponentInfo localComponentInfo = localInfoMap.get(compKey);
                    if (localComponentInfo == null) {
                        continue;
                    }

                    CompDailyUsageStatisticsInfo statisticsInfo = compDailyUsageStatisticsMap.get(compKey);
                    if (statisticsInfo == null) {
                        Logger.i(TAG, "find a new component for statistics: key=%s", compKey);
                        statisticsInfo = new CompDailyUsageStatisticsInfo();
                        compDailyUsageStatisticsMap.put(compKey, statisticsInfo);
                    }

                    // Each pass is one cold start, counted for every installed component that had
                    // a record last session, whether used or not.
                    statisticsInfo.setColdCount(statisticsInfo.getColdCount() + 1);

                    boolean isUsed = compResourceVisitInfo.isVisited();
                    // used only changes from false to true within a window. It is cleared when the
                    // window closes.
                    if (isUsed) {
                        if (!statisticsInfo.isUsed()) {
                            statisticsInfo.setUsed(isUsed);
                        }
                    }

                    // Once a component's window is at least a day old, the
                    // window is closed and reported.
                    if (nowTime - statisticsInfo.getTime() >= DateUtils.DAY_IN_MILLIS) {
                        int days = statisticsInfo.getDays();
                        boolean used = statisticsInfo.isUsed();
                        // Example: days 3, used false, lastUsed false gives reset(4). With used
                        // true and lastUsed false, lastUsed becomes true and the call is reset(1).
                        if (used == statisticsInfo.isLastUsed()) {
                            statisticsInfo.reset(days + 1);
                        } else {
                            statisticsInfo.setLastUsed(used);
                            statisticsInfo.reset(1);
                        }
                        // Clears the used flag so the next window starts unused. The report below
                        // uses the local copy taken before the reset.
                        statisticsInfo.setUsed(false);

                        Map<String, String> metric = new HashMap<>();
                        Map<String, String> extra = new HashMap<>();
                        Map<String, Float> floatValues = new HashMap<>();
                        metric.put("compId", CompIdUtils.getCompId(compKey));
                        metric.put("isUsed", used + "");
                        // The days value read after reset goes through getDaysTag, so long streaks
                        // are reported as coarse buckets.
                        metric.put("days", getDaysTag(statisticsInfo.getDays()));
                        extra.put("version", localComponentInfo.version);
                        ReportUtil.report("dailyUsageReport", metric, extra, floatValues, null);
                        Logger.i(TAG, "report daily usage info, compKey=%s days=%d  used=%b", compKey, statisticsInfo.getDays(), used);

                        // Cleanup is handed to AutoDownloadCompHelper only when a window closes,
                        // at most once per component per pass.
                        AutoDownloadCompHelper.get().execClean(compKey);
                    }
                }
                getCompResourceVisitStatisticsMMKV().putString(KEY_COMP_DAILY_USAGE_STATISTICS, GsonUtils.toJson(compDailyUsageStatisticsMap)).commit();
                AutoDownloadCompHelper.get().reportAutoCleanData();
            }
        } catch (Throwable t) {
            Logger.e(TAG, "daily usage exception", t);
        }
    }

    /**
     * Buckets a streak length. For example, 15 gives "15", 20 gives ">15", 45 gives ">30" and 100
     * gives ">90". Values of 15 or less, including 0 and negatives, are returned as the number
     * itself.
     */
    private String getDaysTag(int days) {
        if (days <= 15) {
            return days + "";
        }
        if (days <= 30) {
            return ">15";
        }
        if (days <= 60) {
            return ">30";
        }
        if (days <= 90) {
            return ">60";
        }
        return ">90";
    }

    /**
     * Persists the visit statistics on every normal return and, for entries that meet the
     * configured thresholds, reports them as never visited and may delete them. A malformed
     * configuration string throws JSONException before anything is persisted, and the caller only
     * logs it.
     */
    private void checkData() throws JSONException {
        IConfigCenter configCenter = VitaContext.getConfigCenter();
        if (configCenter == null) {
            getCompResourceVisitStatisticsMMKV().putString(KEY_COMP_VISIT_STATISTICS, GsonUtils.toJson(compVisitStatisticsMap)).commit();
            Logger.w(TAG, "config center is null");
            return;
        }

        String intervalString = configCenter.getConfiguration(KEY_COMP_CLEAN_MANUAL_COMPONENTS_INTERVAL_TIMES, "{}");
        String deletableString = configCenter.getConfiguration(KEY_COMP_DELETABLE_MANUAL_COMPONENTS, "{}");
        JSONObject intervalsJson = new JSONObject(intervalString);
        JSONObject deletableJson = new JSONObject(deletableString);
        // Defaults apply when the keys are absent: 7 days and 50 launches. A zero or negative
        // value disables the check, but the statistics are still saved.
        int inspectInterval = intervalsJson.optInt(KEY_INSPECT_INTERVAL, 7);
        int invokeTimes = intervalsJson.optInt(KEY_INVOKE_TIMES, 50);
        if (inspectInterval <= 0 || invokeTimes <= 0) {
            getCompResourceVisitStatisticsMMKV().putString(KEY_COMP_VISIT_STATISTICS, GsonUtils.toJson(compVisitStatisticsMap)).commit();
            Logger.w(TAG, "config error");
            return;
        }

        for (Map.Entry<String, CompResourceVisitStatisticsInfo> entry : compVisitStatisticsMap.entrySet()) {
            CompResourceVisitStatisticsInfo info = entry.getValue();
            /// 如果不为0，就不用记录统计信息和不用清理
            if (info.getVisitCount() != 0) {
                if (isCleanManualCompSwitch) {
                    removeOfflineIndexInfo(info.getCompId());
                }
                continue;
            }

            if (info.getCodeStartCount() < invokeTimes) {
                continue;
            }

            long timeDiff = System.currentTimeMillis() - info.getTime();
            // The L suffixes keep the product in long. For example, with 7 days the limit is
            // 604,800,000 ms, while 25 days gives 2,160,000,000, which is more than the int
            // maximum of 2,147,483,647.
            if (timeDiff < inspectInterval * 24L * 3600L * 1000L) {
                continue;
            }

            ///report data
            String compKey = info.getCompId();

            String name = VitaContext.getVitaFileManager().getVersion(compKey);
            if (name == null) {
                name = "";
            }

            // Size is in bytes and is reported in KB. For example, 2,048,000 bytes becomes 2000.0.
            long size = VitaFileManager.get().getComponentDiskSize(compKey, VitaFileManager.get().getComponentFolder(compKey));
            Map<String, String> metric = new HashMap<>();
            Map<String, String> extra = new HashMap<>();
            Map<String, Float> floatValues = new HashMap<>();
            metric.put("compId", CompIdUtils.getCompId(compKey));
            metric.put("type", "noVisitManualComp");
            floatValues.put("size", size / 1024f);
            extra.put("version", name);
            ReportUtil.report("deletableManualComponents", metric, extra, floatValues, null);
            Logger.i(TAG, "report no visit info, compKey=%s", compKey);

            // With cleanup switched off, the entry is reset right after reporting. With it
            // switched on, the entry is reset only after a successful deletion, so a failed or
            // skipped deletion is retried on a later launch.
            if (!isCleanManualCompSwitch) {
                info.reset();
            }

            String config = deletableJson.optString(compKey, null);
            if (TextUtils.isEmpty(config) || TextUtils.isEmpty("")) {
                continue;
            }

            if (isCleanManualCompSwitch && VitaUtils.leftLargerOrEqualRightVersion("", config)) {
                Logger.i(TAG, "delete component: key=%s", compKey);
                // Deletion is attempted only in the foreground. In the background, the entry keeps
                // its counts and is checked again on a later launch.
                boolean isBackground = VitaContext.getModuleProvider().foreground().isBackground();
                if (!isBackground) {
                    Pair<Boolean, Long> result = execClean(compKey);
                    /// If the delete succeeds, reset data
                    if (result.first) {
                        info.reset();
                    }
                }
            } else {
                Logger.i(TAG, "app version is not hit");
            }
        }

        // Saved after the loop, so the resets made above are stored as well.
        getCompResourceVisitStatisticsMMKV().putString(KEY_COMP_VISIT_STATISTICS, GsonUtils.toJson(compVisitStatisticsMap)).commit();

        if (isCleanManualCompSwitch) {
            reportManualCleanData();
        }
    }

    /**
     * Deletes one component and returns whether removal succeeded together with its size in bytes.
     * The size is 0 when the file manager or the local record is missing.
     */
    @NonNull
    private Pair<Boolean, Long> execClean(String compKey) {
        Long size = 0L;
        VitaFileManager vitaFileManager = VitaFileManager.get();
        if (vitaFileManager == null) {
            Logger.e(TAG, "vitaFileManager is null");
            return new Pair<>(false, size);
        }
        LocalComponentInfo localComponentInfo = vitaFileManager.getLocalComponent(compKey);
        if (localComponentInfo == null) {
            Logger.e(TAG, "localComponentInfo is null");
            return new Pair<>(false, size);
        }

        Logger.i(TAG, "start to clean manual download component: key=%s", compKey);
        Set<String> filePaths = new HashSet<>();
        // The file list and the disk size are read before removeCompInfo, because after removal
        // there is nothing left to measure or list.
        Set<String> indexFiles = vitaFileManager.getComponentFiles(compKey);
        if (!CommandCommands.isEmpty(indexFiles)) {
            filePaths.addAll(indexFiles);
        }

        size = vitaFileManager.getComponentDiskSize(compKey, vitaFileManager.getComponentFolder(compKey));
        boolean isDeleted = VitaContext.getVitaManager().removeCompInfo(compKey, "deleteComp");
        if (isDeleted) {
            // Offline records are written only on success and only when both stores are open, that
            // is, when cleanup is switched on. The size is stored in KB under the key with the
            // _size suffix.
            if (getOfflineCompInfoMMKV() != null && getIndexMMKV() != null) {
                getOfflineCompInfoMMKV().putString(compKey, localComponentInfo.version).commit();
                getOfflineCompInfoMMKV().putString(StringHelper.concatTwo(compKey, COMP_BUILD_NO_SUFFIX), localComponentInfo.buildNumber).commit();
                getOfflineCompInfoMMKV().putFloat(StringHelper.concatTwo(compKey, COMP_SIZE_SUFFIX), size / 1024f).commit();
                getIndexMMKV().putStringSet(compKey, filePaths).commit();
                mIndexes.put(compKey, filePaths);
                Logger.i(TAG, "clean clean download component success, key=%s", compKey);
            }
        }

        return new Pair<>(isDeleted, size);
    }

    /**
     * Posts to a background handler a report of how many deleted components are recorded and their
     * total size in KB. For example, keys "a", "a_buildNo" and "a_size" count as one component,
     * with the size read from "a_size".
     */
    private void reportManualCleanData() {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.getBackgroundHandler(ThreadBiz.BS).handler.post(() -> {
            if (null != getOfflineCompInfoMMKV()) {
                String[] allKeys = getOfflineCompInfoMMKV().getAllKeys();
                long amount = 0;
                float deleteSize = 0;
                if (allKeys != null && allKeys.length > 0) {
                    for (String compKey : allKeys) {
                        if (compKey.endsWith(COMP_BUILD_NO_SUFFIX) || compKey.endsWith(COMP_SIZE_SUFFIX)) {
                            continue;
                        }
                        // A missing size key adds 0, but the component is still counted in amount.
                        deleteSize += getOfflineCompInfoMMKV().getFloat(compKey + COMP_SIZE_SUFFIX, 0);
                        amount++;
                    }
                }
                Logger.i(TAG, "report manual download component clean total size, size=%d", deleteSize);
                Map<String, String> metric = Maps.create("type", "deleteSum").map();
                Map<String, Float> values = Maps.create("deleteSize", deleteSize).map();
                Map<String, Long> veryCountValues = Maps.create("amount", amount).map();
                ReportUtil.report("deletableManualComponents", metric, null, values, veryCountValues);
            }
        });
    }

    /**
     * Computes the share of tracked files that were visited. For example, 3 true values out of 4
     * give amount 4, useCount 3 and validRate 0.75. With an empty key or no tracked files, nothing
     * is put into either map.
     */
    private void calculateResourceVisit(String compKey, Map<String, Boolean> resourceVisitInfo, Map<String, Float> floatMap, Map<String, Long> longMap) {
        if (TextUtils.isEmpty(compKey)) {
            Logger.w(TAG, "calculateResourceVisit compId is empty");
            return;
        }
        if (resourceVisitInfo == null || resourceVisitInfo.size() == 0) {
            Logger.w(TAG, "calculateResourceVisit resourceMap size is 0");
            return;
        }
        int count = 0;
        Collection<Boolean> collection = resourceVisitInfo.values();
        for (Boolean item : collection) {
            if (item != null && item) {
                count += 1;
            }
        }
        float usedRate = (float) count / (float) resourceVisitInfo.size();
        longMap.put("amount", (long) resourceVisitInfo.size());
        longMap.put("useCount", (long) count);
        floatMap.put("validRate", usedRate);
    }

    /**
     * Returns "" when the input is null or serialization fails. reportCompVisitRatio skips empty
     * stored values, so such a component drops out of that report.
     */
    private String safeToJson(CompResourceVisitInfo compResourceVisitInfo) {
        if (compResourceVisitInfo == null) {
            return "";
        }
        try {
            return GsonUtils.toJson(compResourceVisitInfo);
        } catch (Exception e) {
            Logger.e(TAG, "safeToJson exception", e);
            return "";
        }
    }

    /**
     * Rebuilds the current session's records from the installed components and runs once per
     * instance. Callers must report the previous session first, because this clears the
     * visit-ratio store.
     */
    private synchronized void initCompResourceInfo() {
        if (isLoaded) {
            Logger.w(TAG, "initCompResourceInfo isloaded");
            return;
        }
        // Drops an entry stored under the old visit key in the statistics store.
        getCompResourceVisitStatisticsMMKV().remove(KEY_COMP_VISIT).commit();
        /// clear old data
        getCompResourceVisitRatioMMKV().clear().commit();
        // Set before the first record is written. If the process dies before the matching false
        // write at the end, the next session's report is skipped.
        getCompResourceVisitRatioMMKV().putBoolean(KEY_COMP_VISIT_FLAG, true).commit();

        List<LocalComponentInfo> localComponentInfos = VitaContext.getVitaManager().getAllLocalCompInfo();
        // With no component list, the method returns with the marker still true and isLoaded still
        // false, so a later call retries the rebuild.
        if (localComponentInfos == null) {
            Logger.w(TAG, "initCompResourceInfo localComponentInfos is null");
            return;
        }
        for (LocalComponentInfo localComponentInfo : localComponentInfos) {
            if (localComponentInfo == null) {
                continue;
            }
            CompResourceVisitInfo compResourceVisitInfo = new CompResourceVisitInfo();
            compResourceVisitInfo.setVersion(localComponentInfo.version);
            compResourceVisitInfo.setVisited(false);
            Map<String, Boolean> resourceMap = new ConcurrentHashMap<>();
            /// get the list of index file
            try {
                /// use Map to save resources
                for (String file : VitaFileManager.get().readKeepFiles(localComponentInfo.dirName, localComponentInfo.uniqueName, localComponentInfo.version)) {
                    // Entries ending in a slash, .manifest or .md5checker are not tracked, so they
                    // never count toward a component's access rate.
                    if (file.endsWith("/") || file.endsWith(".manifest") || file.endsWith(".md5checker")) {
                        continue;
                    }
                    resourceMap.put(file, false);
                }
                compResourceVisitInfo.setResourceVisitInfo(resourceMap);
                // A component whose file list throws is left out of both the map and the store.
                // The rebuild still completes for the other components.
                compVisitMap.put(localComponentInfo.uniqueName, compResourceVisitInfo);
                getCompResourceVisitRatioMMKV().putString(localComponentInfo.uniqueName, safeToJson(compResourceVisitInfo)).commit();
            } catch (Exception e) {
                Logger.e(TAG, "initCompResourceInfo exception", e);
            }
        }

        isLoaded = true;
        // Cleared only after every component was processed, which marks the stored records as
        // complete for the next session's report.
        getCompResourceVisitRatioMMKV().putBoolean(KEY_COMP_VISIT_FLAG, false).commit();
        String[] compVisitAllKeys = getCompResourceVisitRatioMMKV().getAllKeys();
        int compVisitAllKeysNum = compVisitAllKeys != null ? compVisitAllKeys.length : 0;
        Logger.i(
                TAG,
                "initCompResourceInfo compVisitMap size: %d compResourceVisitRatioMMKV size: %d local size: %d",
                compVisitMap.size(),
                compVisitAllKeysNum,
                localComponentInfos.size()
        );
    }

    /**
     * Removes every trace of an offline-deleted component: the version key, the _buildNo and _size
     * keys, the cached index and the index store entry. It does nothing for an empty key or when
     * cleanup is switched off.
     */
    private void removeOfflineIndexInfo(String compKey) {
        if (TextUtils.isEmpty(compKey)
                || null == getOfflineCompInfoMMKV() || null == getIndexMMKV()) {
            return;
        }
        getOfflineCompInfoMMKV().remove(compKey).commit();
        getOfflineCompInfoMMKV().remove(compKey + COMP_BUILD_NO_SUFFIX).commit();
        getOfflineCompInfoMMKV().remove(compKey + COMP_SIZE_SUFFIX).commit();
        mIndexes.remove(compKey);
        getIndexMMKV().remove(compKey);
    }
}

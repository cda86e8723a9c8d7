/*
 * Serves remote config reads over a listener registry and a data source that most methods cast to
 * ContextTrigger. String reads wait for init and go through the settings facade. Boolean reads go
 * through the ab store with an account check. Exp reads go through the exp store and record each
 * lookup in the exp registry, and getBoolean layers exp values over the ab value. Reads are timed
 * for cost reports, and while storeRecord is set the keys read are noted in three maps. The exp
 * tag methods join registry values for the keys that track data matches.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.apollo.internal.ConfigManager;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.cost.CostMonitor;
import com.valdanor.pinduoduo.apollo.cost.CostReportTask;
import com.valdanor.pinduoduo.apollo.ab.AbNewStore;
import com.valdanor.pinduoduo.apollo.abexp.AbExpNewStore;
import com.valdanor.pinduoduo.apollo.abexp.ExpRegistry;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs;
import com.valdanor.pinduoduo.e.a.p.report.ValueReporter;
import com.valdanor.pinduoduo.apollo.task.PendingReportFlusher;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.update.ContextTrigger;
import com.valdanor.pinduoduo.e.a.settings.ConfigFacade;
import com.valdanor.pinduoduo.apollo.startup.ConfigManagerImpl;
import com.valdanor.pinduoduo.arch.config.GlobalListener;
import com.valdanor.pinduoduo.arch.config.internal.ab.ABWorker;
import com.valdanor.pinduoduo.arch.config.internal.abexp.ABExpTrackModel;
import com.valdanor.pinduoduo.arch.config.internal.abexp.AbExpTrackConfigModel;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteConfigInternal extends RemoteConfig {
    /**
     * Holds the per-key, exp-key and global listeners; unregisterListener locks its key map first
     * and then the list for one key.
     */
    public final ListenerManager configStore;
    /**
     * Only clearCache, refresh and the two timer-query methods check the type; the other methods
     * cast it to ContextTrigger directly and throw ClassCastException for any other ConfigTask.
     */
    public final ConfigTask dataSource;

    /**
     * When set, the keys read are recorded in the three key maps below.
     */
    public boolean storeRecord;

    public RemoteConfigInternal(ListenerManager store, ConfigTask source) {
        this.configStore = store;
        this.dataSource = source;
    }

    /**
     * Starts the config manager's initialization on the calling thread.
     */
    @Override
    public void initialize() {
        ConfigManager.getInstance();
    }

    /**
     * Drops the cached ab and exp values; the next reads load them from the stores again.
     */
    @Override
    public void clearCache() {
        // For any other data source type the call does nothing.
        if (dataSource instanceof ContextTrigger) {
            ((ContextTrigger) dataSource).getAbStore().valueCache.clear();
            ((ContextTrigger) dataSource).getAbExpStore().valueCache.clear();
        }
    }

    @Override
    public void refresh() {
        if (dataSource instanceof ContextTrigger) {
            ((ContextTrigger) dataSource).onRefresh();
        }
    }


    @Override
    public String getString(String key, @Nullable String defaultValue) {
        // The map is used as a set of keys; the stored value is always the empty string.
        if (storeRecord) {
            stringKeyRecords.put(key, "");
        }
        // Start times for elapsed time and thread CPU time, used below to measure what this read
        // cost.
        long startMs = SystemClock.elapsedRealtime();
        long cpuMs = SystemClock.currentThreadTimeMillis();
        // Throws NullPointerException if the config manager instance is null; the instance itself
        // is not used here.
        Objects.requireNonNull(ConfigManager.getInstance());
        // If waitForInit returns false, the facade is never asked; the read is reported with the
        // default, which is then returned.
        if (((ConfigManagerImpl) ConfigSource.getInstance()).waitForInit()) {
            defaultValue = ConfigFacade.getInstance().getString(key, defaultValue);
        }
        else
        {
            ValueReporter.configReporter.reportGetConfig(key, null, defaultValue, null);
        }
        // Creates the shared CostMonitor on first use; the second null check inside the class lock
        // stops two threads that both saw null from each creating one.
        if (CostMonitor.instance == null) {
            synchronized (CostMonitor.class) {
                if (CostMonitor.instance == null) {
                    CostMonitor.instance = new CostMonitor();
                }
            }
        }
        CostMonitor costMonitor = CostMonitor.instance;
        synchronized (costMonitor) {
            boolean skip;
            synchronized (costMonitor) {
                skip = true;
                // Reporting needs both the static enabled flag and a boolean switch, which is read
                // once and cached in initialized; while enabled is false the switch is not read.
                if (CostMonitor.enabled) {
                    if (costMonitor.initialized == null) {
                        // This nested read goes through getBooleanValue, so it does that method's
                        // own reporting and key recording.
                        costMonitor.initialized = RemoteConfig.getInstance()
                                .getBooleanValue("ab_report_mango_core_cost_5510", false);
                    }
                    skip = !costMonitor.initialized;
                }
            }
            // Only the first reads are recorded; the batch is reported once the limit is passed
            if (!skip && costMonitor.reportCount.get() <= 10) {
                costMonitor.reportSdkInit();
                costMonitor.reportReadConfig(SystemClock.elapsedRealtime() - startMs,
                        SystemClock.currentThreadTimeMillis() - cpuMs, key, costMonitor.reportCount.get());
                // Example: reads find the count at 0 through 10, so 11 reads are reported with
                // indices 0 to 10; the read at 10 raises it to 11 and schedules the batch report
                // 10 seconds later, and later reads skip because the count is above 10.
                if (costMonitor.reportCount.incrementAndGet() > 10) {
                    ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, "RemoteConfig#CoreCostReport",
                            new CostReportTask(costMonitor), 10000L, TimeUnit.MILLISECONDS);
                }
            }
            // Returns the facade value, or the caller's default when init did not finish.
            return defaultValue;
        }
    }


    /**
     * Counts the timed non-busy ab reads on the main process; after the fifth it is raised to 6,
     * so the pending-report flush is posted at most once.
     */
    public final AtomicInteger reportCounter = new AtomicInteger(0);


    /**
     * Supplier for the exp_tag_report_time store, built from the inherited provider when this
     * instance is created.
     */
    public final Supplier<ConfigStore> expTagReportTime = provider.supplierOf("exp_tag_report_time", true);

    /**
     * Filled by getString, getBooleanValue and getExpValue respectively while storeRecord is set.
     */
    public final Map<String, String> stringKeyRecords = new ConcurrentHashMap<>();
    public final Map<String, String> boolKeyRecords = new ConcurrentHashMap<>();
    public final Map<String, String> expKeyRecords = new ConcurrentHashMap<>();


    @Override
    public long getLastSyncTime() {
        return ABWorker.getLocalVersion();
    }

    @Override
    public ConfigHolder getExpValueReport() {
        return expValueReport;
    }

    @Nullable
    @Override
    public String getExpTag(String key) {
        String pVersion = ((ContextTrigger) dataSource).getCommonStore().expStore.get().getString(
                "newab_protocol_version", "");
        Supplier<ExpTrackConfigs.ExpEntity> entitySupplier =
                ((ContextTrigger) dataSource).getAbExpStore().getValue(key);
        ExpTrackConfigs.ExpEntity expEntity;
        List<String> tagList;
        // Only an entity of type 2 gives a tag list (its uids); a missing supplier, a null entity
        // or any other type leaves the list null, and joinExpTags then returns null.
        if (entitySupplier != null && (expEntity = entitySupplier.get()) != null && expEntity.type == 2) {
            tagList = expEntity.uids;
        } else {
            tagList = null;
        }
        // An empty protocol version yields null even when the key has tags; the entity lookup
        // above still runs first.
        if (TextUtils.isEmpty(pVersion)) {
            return null;
        }
        return joinExpTags(tagList);
    }


    @Override
    public String getExpTagForTrack(Map<String, String> abExpTrackData) {
        // A null map, no stored track configs or an exception give an empty string; when keys are
        // found but none resolves to a tag, joinExpTags returns null and that null is returned.
        if (abExpTrackData == null) {
            Logger.w("Apollo.RemoteConfigInternal", "getExpTagForTrack abExpTrackData is null");
            return "";
        }
        try {
            // getExpTagList returns null only when no track configs are stored; an empty list
            // passes on to joinExpTags, which then returns null.
            List<String> tagList = getExpTagList(abExpTrackData);
            if (tagList == null) {
                return "";
            }
            return joinExpTags(tagList);
        } catch (Exception e) {
            Logger.e("Apollo.RemoteConfigInternal", "getExpTagForTrack exception", e);
            return "";
        }

    }

    @Override
    public String getExpValue(String key, String defaultValue) {
        // Empty or null keys return the default without recording, registering or reporting.
        if (TextUtils.isEmpty(key)) {
            Logger.w("Apollo.RemoteConfigInternal", "getExpValue is empty");
            return defaultValue;
        }

        if (storeRecord) {
            expKeyRecords.put(key, "");
        }
        AbExpNewStore abExpNewStore = ((ContextTrigger) dataSource).getAbExpStore();
        Supplier<ExpTrackConfigs.ExpEntity> entitySupplier = abExpNewStore.getValue(key);
        ExpTrackConfigs.ExpEntity entity;
        ExpTrackConfigs.ExpItem expConfig;
        // An entity counts only if it is non-null, is not the store's shared default entity and
        // has type 1; anything else is a miss.
        if (entitySupplier != null && (entity = entitySupplier.get()) != null
                && entity != abExpNewStore.defaultEntity && entity.type == 1) {
            expConfig = entity.item;
        } else {
            expConfig = null;
        }
        if (expConfig == null) {
            ((ContextTrigger) dataSource).getExpRegistry().entries.put(key,
                    new ExpRegistry.RegistryEntry(key, "", Boolean.TRUE));
            ValueReporter.expReporter.reportGetValue(key, defaultValue, true, false);
            return defaultValue;
        } else {
            ((ContextTrigger) dataSource).getExpRegistry().entries.put(key,
                    new ExpRegistry.RegistryEntry(key, null, Boolean.FALSE));
            String fresult = expConfig.value;
            String logId = null;
            if (key == null) {
                Logger.w("Apollo.RemoteConfigInternal", "autoTriggerReport key is null");
            } else if (!TextUtils.isEmpty(logId)) {
                ExpTagReportTask task = new ExpTagReportTask(this, key, expConfig);
                ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS,
                        "RemoteConfig#autoTriggerReport", task);
            }
            // A matched item with no value is reported as a miss and yields the default, though
            // its registry entry stays marked as a hit.
            if (fresult == null) {
                ValueReporter.expReporter.reportGetValue(key, defaultValue, true, false);
                return defaultValue;
            }
            ValueReporter.expReporter.reportGetValue(key, fresult, false, false);
            return fresult;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // The global switch is itself read through getBooleanValue, so each getBoolean call makes
        // one extra ab read with its own recording and timing.
        boolean enableMonicaStringGet = getBooleanValue("ab_get_gray_value", true);
        //global switch
        if (!enableMonicaStringGet) {
            return getBooleanValue(key, defaultValue);
        }
        // A null default makes a miss return null, which the emptiness check treats as absent.
        // Example: "TRUE" gives true, "1" gives defaultValue, and a miss falls back to the ab
        // value.
        String expValue = getExpValue(key, null);
        if (TextUtils.isEmpty(expValue)) {
            //If the value was not found in monica storage, fall back to ab storage default
            return getBooleanValue(key, defaultValue);
        } else if (!(expValue.equalsIgnoreCase(String.valueOf(true)) || expValue.equalsIgnoreCase(String.valueOf(false)))) {
            //If the value stored in monica storage is not boolean, return defaultValue.
            //Using value that parsed to boolean will be ambiguous.
            return defaultValue;
        } else {
            //If the value stored in monica storage is boolean, parse it.
            return Boolean.parseBoolean(expValue);
        }
    }

    @Override
    public long getMonicaVersion() {
        ContextTrigger contextTrigger = (ContextTrigger) dataSource;
        // Gives 0 when no version is stored.
        return contextTrigger.getCommonStore().expStore.get().getLong("key_monica_version", 0L);
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (storeRecord) {
            boolKeyRecords.put(key, "");
        }
        // Wall time here comes from currentTimeMillis, while getString uses elapsedRealtime; both
        // only feed the cost records.
        long startMs = System.currentTimeMillis();
        long cpuMs = SystemClock.currentThreadTimeMillis();

        ContextTrigger contextTrigger = (ContextTrigger) dataSource;
        AbNewStore abNewStore = contextTrigger.abSupplier.get();

        // uid is computed once from ConfigUtils.upgradedFlagKey and then used as the key looked up
        // in the monitor store below.
        if (TextUtils.isEmpty(contextTrigger.uid)) {
            contextTrigger.uid = ConfigUtils.upgradedFlagKey();
        }
        Supplier<Boolean> booleanSupplier;
        //路由开关已经下发
        if (Objects.equals(
                contextTrigger.monitorSupplier.get().getString(contextTrigger.uid, ""), Boolean.TRUE.toString())) {
            // When the monitor entry for uid is the string "true", the value comes from the ab
            // store through checkAccount.
            booleanSupplier = contextTrigger.checkAccount(key, abNewStore.getValue(key));
        } else {
            //如果没下发,则通过老路由实验值是否包含当前版本
            if (ABWorker.getLocalVersion() >= contextTrigger.accountSupplier.get().versionSupplier.get()) {
                booleanSupplier = contextTrigger.checkAccount(key, abNewStore.getValue(key));
            } else {
                Key secretKey = ConfigUtils.aesKey;
                // On the main process the first read down this path clears enabled and sets busy;
                // every later read here clears busy. busy then decides which cost record is
                // written below.
                if (ProcessUtils.isMainProcess) {
                    synchronized (contextTrigger.lock) {
                        if (contextTrigger.enabled) {
                            contextTrigger.enabled = false;
                            contextTrigger.busy = true;
                        } else {
                            contextTrigger.busy = false;
                        }
                    }
                }
                Supplier<Boolean> bp = contextTrigger.accountSupplier.get().apply(key);
                // If the account mapping has no entry for the key, fall back to the ab store; a
                // mapped value is reported here with its last flag set.
                if (bp == null) {
                    bp = contextTrigger.checkAccount(key, abNewStore.getValue(key));
                } else {
                    ValueReporter.abReporter.reportGetValue(key, bp.get().toString(), false, true);
                }
                booleanSupplier = bp;
            }
        }
        // A null supplier leaves the default as is and reports nothing; a supplier yielding null
        // reports the default with the miss flag set.
        if (booleanSupplier != null) {
            Boolean b = booleanSupplier.get();
            if (b == null) {
                ValueReporter.abReporter.reportGetValue(key, String.valueOf(defaultValue), true, false);
            } else {
                defaultValue = b;
                ValueReporter.abReporter.reportGetValue(key, String.valueOf(defaultValue), false, false);
            }
        }
        Key secretKey = ConfigUtils.aesKey;
        // Cost records are written only on the main process. Busy reads are always recorded with
        // index -2. Example: the first five non-busy reads get indices 1 to 5; the read that then
        // finds the counter at 5 raises it to 6 and posts one flush of pending reports, after
        // which non-busy reads record nothing.
        if (ProcessUtils.isMainProcess) {
            synchronized (reportCounter) {
                boolean busy;
                synchronized (contextTrigger) {
                    busy = contextTrigger.busy;
                }
                if (busy) {
                    ReportUtils.recordCostTime("ab-interface-contain-backup", key,
                            System.currentTimeMillis() - startMs, -2, SystemClock.currentThreadTimeMillis() - cpuMs);
                } else {
                    if (reportCounter.get() < 5) {
                        ReportUtils.recordCostTime("ab-interface", key,
                                System.currentTimeMillis() - startMs, reportCounter.incrementAndGet(),
                                SystemClock.currentThreadTimeMillis() - cpuMs);
                    }
                }
                if (reportCounter.get() == 5) {
                    reportCounter.incrementAndGet();
                    if (!ReportUtils.pendingReports.isEmpty()) {
                        Runnable startup = new PendingReportFlusher();
                        ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS).handler.post(startup);
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Public and only read here, through getExpValueReport, so its value is whatever another class
     * assigns.
     */
    public ConfigHolder expValueReport;

    @Override
    public boolean isUpdated(int mode) {
        // Mode 1 checks ab, 2 config and 3 exp; any other mode returns false.
        if (mode == 2) {
            return UpdateToDate.getInstance("config").isUpdated();
        } else if (mode == 1) {
            return UpdateToDate.getInstance("ab").isUpdated();
        } else if (mode == 3) {
            return UpdateToDate.getInstance("exp").isUpdated();
        }
        return false;
    }

    @Override
    public void addExpKeyListener(String expKey, boolean filter, CompleteListener listener) {
        this.configStore.registerExpKeyChangeListener(expKey, filter, listener);
    }

    @Override
    public void addGlobalListener(GlobalListener listener) {
        this.configStore.globalListeners.add(listener);
    }

    @Override
    public boolean registerListener(String s, boolean repeat, ContentListener listener) {
        return configStore.registerListener(s, repeat, listener);
    }

    @Override
    public boolean unregisterListener(@Nullable String s, @Nullable ContentListener listener) {
        // The key map lock is held only while fetching the list; removal then locks that list. The
        // result is true if at least one entry was removed.
        List<Pair<Boolean, ContentListener>> listeners;
        boolean success = false;
        synchronized (configStore.listenersByKey) {
            listeners = configStore.listenersByKey.get(s);
        }

        if (listeners != null) {
            synchronized (listeners) {
                Iterator<Pair<Boolean, ContentListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    // Every matching entry is removed, not just the first, so a listener added
                    // twice under one key is fully removed.
                    if (iterator.next().second.equals(listener)) {
                        success = true;
                        iterator.remove();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Both timer-query methods do nothing unless the data source is a ContextTrigger.
     */
    @Override
    public void checkTimerQuery() {
        if (dataSource instanceof ContextTrigger) {
            ((ContextTrigger) dataSource).onConfigChanged(null, null, "other");
        }
    }

    @Override
    public void checkTimerQueryAll() {
        if (dataSource instanceof ContextTrigger) {
            ((ContextTrigger) dataSource).onKeyChanged("checkTimerQuery");
        }
    }

    /**
     * Only the tag reaches the provider, as a new one-entry extras map on each call; key and
     * isManual appear only in the log line.
     */
    public final void abTriggerReport(String key, String tag, boolean isManual) {
        Logger.i("Apollo.RemoteConfigInternal", "abTriggerReport key: " + key + " tag: " + tag + " isManual: " + isManual);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("ab_tag", tag);
        provider.setExtras(extras);
    }

    /**
     * True only when the key maps to Boolean.TRUE in delayReported; a missing key or FALSE gives
     * false.
     */
    public final boolean hasDelayReport(String key) {
        if (Boolean.TRUE.equals(delayReported.get(key))) {
            Logger.i("Apollo.RemoteConfigInternal", "has delay report");
            return true;
        }
        return false;
    }

    /**
     * Returns null when no track configs are stored, and otherwise a possibly empty list of config
     * keys whose match logs fit the track data on page_el_sn, page_sn, op and sub_op, each
     * compared by ConfigUtils.matchesOrNull.
     */
    public final List<String> getExpTagList(Map<String, String> abExpTrackData) {
        List<AbExpTrackConfigModel> abExpTrackConfigModels = ((ContextTrigger) dataSource).storageSupplier.get().getTrackConfigs();
        if (abExpTrackConfigModels == null || abExpTrackConfigModels.isEmpty()) {
            //打点的时候数据不存在
            Logger.w("Apollo.RemoteConfigInternal", "getExpTagForTrack abExpTrackConfigModels is empty");
            return null;
        }
        List<String> newList = new ArrayList<>();
        for (AbExpTrackConfigModel abExpTrackConfigModel : abExpTrackConfigModels) {
            if (abExpTrackConfigModel == null) {
                continue;
            }
            List<ABExpTrackModel> abExpTrackModels = abExpTrackConfigModel.getMatchLogList();
            if (abExpTrackModels == null || abExpTrackModels.isEmpty()) {
                continue;
            }
            for (ABExpTrackModel abExpTrackModel : abExpTrackModels) {
                if (abExpTrackModel == null) {
                    continue;
                }
                if (!ConfigUtils.matchesOrNull(abExpTrackData.get("page_el_sn"), abExpTrackModel.getPageElSn())) {
                    continue;
                }
                if (!ConfigUtils.matchesOrNull(abExpTrackData.get("page_sn"), abExpTrackModel.getPageSn())) {
                    continue;
                }
                if (!ConfigUtils.matchesOrNull(abExpTrackData.get("op"), abExpTrackModel.getOp())) {
                    continue;
                }
                if (!ConfigUtils.matchesOrNull(abExpTrackData.get("sub_op"), abExpTrackModel.getSubOp())) {
                    continue;
                }
                newList.add(abExpTrackConfigModel.getKey());
                // Stops at the first matching log entry so each config key is added at most once.
                break;
            }
        }
        return newList;
    }

    /**
     * Joins the registry values for the given keys with commas, returning null when nothing was
     * appended, including for a null or empty list.
     */
    public String joinExpTags(List<String> tagList) {
        StringBuilder builder = new StringBuilder();
        if (tagList != null && tagList.size() > 0) {
            for (String key : tagList) {
                ExpRegistry.RegistryEntry entry = ((ContextTrigger) dataSource).getExpRegistry().entries.get(key);
                Supplier<ExpTrackConfigs.ExpEntity> entitySupplier =
                        ((ContextTrigger) dataSource).getAbExpStore().getValue(key);
                ExpTrackConfigs.ExpItem expConfig = entitySupplier != null && entitySupplier.get() != null
                        ? entitySupplier.get().item : null;
                // A key contributes only when its registry entry has flag false and a non-empty
                // value; keys with no registry entry go to the second branch.
                if (entry != null && !entry.flag && !TextUtils.isEmpty(entry.value)) {
                    builder.append(entry.value);
                    builder.append(",");
                } else if (entry == null && expConfig != null) {
                    String logId = null;

                    if (!TextUtils.isEmpty(logId)) {
                        builder.append(logId);
                        builder.append(",");
                    }
                }
            }
        }
        if (builder.length() > 0) {
            // Drops the trailing comma: for values "a" and "b" the builder holds "a,b," and the
            // result is "a,b".
            return builder.toString().substring(0, builder.length() - 1);
        }
        return null;
    }

    public final Random random = new Random();

    /**
     * Read by hasDelayReport, where only a TRUE value for a key counts.
     */
    public final Map<String, Boolean> delayReported = new ConcurrentHashMap<>();
    public final Map<String, Boolean> reportedKeys = new ConcurrentHashMap<>();

}

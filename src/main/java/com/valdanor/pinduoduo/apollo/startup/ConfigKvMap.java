/*
 * Holds remote config values in memory and in a key-value store, with a local config file as the
 * fallback source whenever store reads fail. initCache parses a byte payload on a pool thread into
 * the backup map and hands it to saveAsync, which writes it to the store from a reserved pool
 * task. diffConfigs replaces the primary map, rewrites the whole store through saveAll and returns
 * the keys whose values changed. getString picks between the primary map, the backup map and the
 * store, depending on whether remote config is enabled and how two version strings compare. The
 * cacheReady monitor guards swaps of the maps, and kvStoreReady with kvStoreLatch makes store
 * reads wait once a save has been queued. Across processes, a persisted save status, a process
 * file lock and a package-scoped broadcast coordinate completeness checks and recovery from failed
 * saves.
 */
package com.valdanor.pinduoduo.apollo.startup;

import android.app.PddActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.internal.ErrorInfoHelper;
import com.valdanor.pinduoduo.apollo.internal.MmkvRecordReporter;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.e.a.p.report.ValueReporter;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.config.model.ConfigState;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.e.a.settings.ConfigService;
import com.valdanor.pinduoduo.arch.config.bean.FullValue;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import java.util.Objects;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigKvMap implements ConfigService {

    private static final String TAG = "Apollo.ConfigKvMap";

    /**
     * Set to true only when the file fallback in loadValue parsed a non-empty map into
     * primaryCache, and to false when the file was absent, empty or parsed to nothing; it is
     * passed along with read reports.
     */
    public boolean loadedFromFile;

    /**
     * Map that getCachedValue reads first. It is replaced whole by diffConfigs,
     * checkConfigCompleteness and the file fallback, filled key by key after successful store
     * parses, and cleared when the persisted update time changes.
     */
    public ConcurrentHashMap<String, FullValue> primaryCache = new ConcurrentHashMap<>();
    /**
     * Filled only by initCache, with every value flagged as backup; only getString reads it, and
     * only while remote config is not enabled.
     */
    public ConcurrentHashMap<String, FullValue> backupCache = new ConcurrentHashMap<>();

    /**
     * Writes in saveAll and saveEntry use this store directly, while reads go through getKvStore
     * and its supplier.
     */
    public final ConfigStore kvStore = RemoteConfig.provider.supplierOf("mango-config-kv", true).get();
    public Supplier<ConfigStore> kvStoreSupplier = new StateSupplier(this);

    /**
     * Last persisted update time seen by getCachedValue; a different stored value clears
     * primaryCache.
     */
    public String lastConfigUpdateTime = PapmUtils.getConfigInstance().getString("updateConfigTime", "");

    /**
     * Makes the compare, clear and reset in getCachedValue one step, so concurrent readers cannot
     * both act on the same update-time change.
     */
    public final Object updateLock = new Object();

    /**
     * When true, saveAll skips cold-start-check saves and reports them instead of writing.
     */
    public AtomicBoolean hasUpdated = new AtomicBoolean(false);

    /**
     * True once the file fallback has run, whether or not it found data, so the file is read at
     * most once until reset. getCachedValue and setSaveFailed reset it, and the success broadcast
     * sets it again.
     */
    public final AtomicBoolean fileLoaded = new AtomicBoolean(false);

    /**
     * While true, the next successful saveAll sends the success broadcast.
     */
    public boolean saveFailed = false;

    /**
     * Set after diffConfigs installs a fresh primaryCache, so the next getCachedValue keeps that
     * map even if the update time changed; that call resets it.
     */
    public boolean skipClearCheck = false;

    /**
     * False while a map is being rebuilt. Its monitor also serializes every map swap, and
     * getBackupCache waits on it.
     */
    public final AtomicBoolean cacheReady = new AtomicBoolean(true);

    /**
     * Cleared by saveAsync before it queues the save task; while it is false, getKvStore blocks on
     * kvStoreLatch instead of reading at once.
     */
    public final AtomicBoolean kvStoreReady = new AtomicBoolean(true);

    /**
     * Has a count of one, so a single countdown releases every reader waiting in getKvStore, now
     * and later.
     */
    public final CountDownLatch kvStoreLatch = new CountDownLatch(1);

    public final Object saveLock = new Object();

    /**
     * Cached enabled flag. getString queries ConfigSource again only while it is false, so once it
     * becomes true it stays true for this instance.
     */
    public boolean configEnabled = ConfigSource.getInstance().isEnabled();

    /**
     * Process-level file lock for saving. saveAll takes it with blocking outside cold-start
     * checks, and checkConfigCompleteness takes it without waiting.
     */
    public FileLockHelper saveHandler = new FileLockHelper("save_config_to_mmkv");

    /**
     * Makes loadValue log the parse cost only for the first store value it parses.
     */
    public AtomicBoolean firstParseDone = new AtomicBoolean(false);

    /**
     * Outside the processes named by the two ProcessUtils flags, nothing is written to the store:
     * the listener is cast to ConfigBackupTask and only saveBackup runs, so a listener of any
     * other type throws ClassCastException. In those processes kvStoreReady is cleared before
     * SaveToKvTask is queued, so store reads wait from that moment on.
     */
    public static void saveAsync(final ConfigKvMap configKvMap, final Map<String, FullValue> map,
            final ConfigListener listener) {
        boolean isMainProcess = ProcessUtils.isMainProcess || ProcessUtils.isTitanProcess;
        if (!isMainProcess) {
            ((ConfigBackupTask) listener).saveBackup();
        } else {
            synchronized (configKvMap.kvStoreReady) {
                configKvMap.kvStoreReady.set(false);
                ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(ThreadBiz.BS, "asyncSaveToKv",
                        new SaveToKvTask(configKvMap, map, listener));
            }
        }
    }

    /**
     * Resolution order depends on whether remote config is enabled. When enabled, the primary
     * cache is used, then the KV store. When not enabled, the choice between the backup cache and
     * the KV store depends on how the two string versions compare lexicographically. Any exception
     * returns defValue.
     */
    @Override
    public String getString(String key, String defValue) {
        String value;
        try {
            // Fetched once per call and passed to every report; it never decides the returned
            // value.
            String defaultValue = ConfigSource.getInstance().getDefaultValue();
            // Short-circuit evaluation queries ConfigSource only while the cached flag is false,
            // and the assignment stores the fresh result.
            if (configEnabled || (configEnabled = ConfigSource.getInstance().isEnabled())) {
                // Checks the primary map first, then the store or its file fallback.
                FullValue cachedValue = getCachedValue(key);
                if (cachedValue == null) {
                    value = defValue;
                } else {
                    value = cachedValue.getCurVal();
                }
                ValueReporter.configReporter.reportGetConfig(key, cachedValue, defValue, defaultValue);
                return value;
            }
            // These two version strings, read fresh on every call, decide which source each branch
            // below tries first.
            String backupCvv = ConfigSource.getInstance().getKey();
            String curCvv = ConfigSource.getInstance().getValue();
            Logger.i(TAG,
                    "config has not been updated from remote, backupCvv is " + backupCvv + ", curCvv is " + curCvv);
            // With no backup version, only the store (or its file fallback) is consulted and the
            // backup map is ignored.
            if (TextUtils.isEmpty(backupCvv)) {
                Logger.i(TAG, "backupCvv is empty");
                FullValue loadValue = loadValue(key);
                // Values whose app version limit is not met are treated as absent, and defValue is
                // returned. Backup-cache values in the curCvv-empty branch are not checked this
                // way.
                if (loadValue == null || !loadValue.meetAppVerLimit()) {
                    value = defValue;
                } else {
                    value = loadValue.getCurVal();
                }
                ValueReporter.configReporter.reportGetConfig(key, loadValue, defValue, defaultValue);
                return value;
            } else if (TextUtils.isEmpty(curCvv)) {
                Logger.i(TAG, "curCvv is empty");
                FullValue fullValue = getBackupCache().get(key);
                if (fullValue == null) {
                    value = defValue;
                } else {
                    value = fullValue.getCurVal();
                }
                ValueReporter.configReporter.reportGetConfig(key, fullValue, defValue, defaultValue);
                return value;
            } else if (backupCvv.compareTo(curCvv) > 0) {
                Logger.i(TAG, "backupCvv is larger than curCvv");
                FullValue fullValue = getBackupCache().get(key);
                if (fullValue == null) {
                    fullValue = loadValue(key);
                }
                if (fullValue == null || !fullValue.meetAppVerLimit()) {
                    value = defValue;
                } else {
                    value = fullValue.getCurVal();
                }
                ValueReporter.configReporter.reportGetConfig(key, fullValue, defValue, defaultValue);
                return value;
            } else {
                Logger.i(TAG, "backupCvv is smaller than curCvv");
                FullValue storeValue = loadValue(key);
                if (storeValue == null || !storeValue.meetAppVerLimit()) {
                    FullValue backupValue = getBackupCache().get(key);
                    if (backupValue == null) {
                        value = defValue;
                    } else {
                        value = backupValue.getCurVal();
                    }
                    // The report gets whichever value was used last, which is the backup value
                    // here and may be null.
                    storeValue = backupValue;
                } else {
                    value = storeValue.getCurVal();
                }
                ValueReporter.configReporter.reportGetConfig(key, storeValue, defValue, defaultValue);
                return value;
            }
        } catch (Throwable th) {
            Logger.e(TAG, "read config error. " + th.getMessage());
            ValueReporter.configReporter.reportGetConfig(key, null, defValue, null);
            return defValue;
        }
    }

    /**
     * Only affects the cold-start-check branch of saveAll.
     */
    @Override
    public void setUpdateSuccess(boolean bool) {
        this.hasUpdated.set(bool);
    }

    /**
     * The worker thread enters the same cacheReady monitor, so parsing cannot begin until the
     * caller has cleared the flag and left the block. Readers in getBackupCache keep waiting until
     * the worker sets the flag back and calls notifyAll.
     */
    @Override
    public void initCache(final byte[] b, final boolean isPartBackup, final ConfigListener listener) {
        final byte[] bytes = b;
        StartupUtils.logStartupCost("start_init_config_map_by_bytes", -1L);
        synchronized (cacheReady) {
            Logger.i(TAG, " init start");
            cacheReady.set(false);
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(ThreadBiz.BS, "initCache", new Runnable() {
                @Override
                public void run() {
                    synchronized (cacheReady) {
                        long start = SystemClock.elapsedRealtime();
                        StartupUtils.logStartupCost("start_parse_json", -1L);
                        // Copying the parsed map into a new concurrent map means the assignment
                        // below publishes a fresh instance, not one still being filled.
                        ConcurrentHashMap<String, FullValue> concurrentHashMap =
                                new ConcurrentHashMap<>(ConfigUtils.parseConfigs(bytes));
                        for (Map.Entry<String, FullValue> entry : concurrentHashMap.entrySet()) {
                            entry.getValue().setBackup(true);
                        }
                        StartupUtils.logStartupCost("finish_parse_json", start);
                        Logger.i(ConfigKvMap.TAG, "init isPartBackup: " + isPartBackup);
                        // A full backup goes to saveAsync to be written to the store. A partial
                        // one only triggers saveBackup on the listener, cast to ConfigBackupTask.
                        if (!isPartBackup) {
                            ConfigKvMap.saveAsync(ConfigKvMap.this, concurrentHashMap, listener);
                        } else {
                            ((ConfigBackupTask) listener).saveBackup();
                        }
                        // The same map instance handed to saveAsync becomes the backup cache, with
                        // its backup flags already set.
                        ConfigKvMap.this.backupCache = concurrentHashMap;
                        ConfigKvMap.this.cacheReady.set(true);
                        // Wakes threads blocked in the wait loop of getBackupCache.
                        cacheReady.notifyAll();
                    }
                }
            });
        }
    }

    /**
     * Snapshots every current store value through loadValue, then installs the parsed data as
     * primaryCache and rewrites the store. It returns the keys whose current values differ.
     * Example: old {a:"1", b:"2"} and new {a:"1", c:"3"} give {b:"", c:"3"}.
     */
    @Override
    public Map<String, String> diffConfigs(byte[] data) {
        HashMap oldValues = new HashMap();
        // May block while a queued save task runs.
        String[] allKeys = getKvStore().getAllKeys();
        if (allKeys != null) {
            for (String key : allKeys) {
                FullValue loadValue = loadValue(key);
                if (loadValue != null) {
                    oldValues.put(key, loadValue);
                } else {
                    Logger.e(TAG, "#getAllConfigs. Find invalid config. key: %s; value: null", key);
                }
            }
        }
        // The snapshot above is taken before saveAll rewrites the store, so the old values reflect
        // what was stored before this update.
        Map<String, FullValue> parseConfigs = ConfigUtils.parseConfigs(data);
        synchronized (cacheReady) {
            cacheReady.set(false);
            primaryCache = new ConcurrentHashMap<>(parseConfigs);
            cacheReady.set(true);
        }
        saveAll(parseConfigs, false, false);
        // Set after saveAll, so the next getCachedValue keeps the new map even if the persisted
        // update time changed in the meantime.
        skipClearCheck = true;
        HashSet<String> hashSet = new HashSet<>(oldValues.keySet());
        hashSet.addAll(parseConfigs.keySet());
        HashMap<String, String> changedValues = new HashMap<>();
        for (String key : hashSet) {
            FullValue oldFullValue = (FullValue) oldValues.get(key);
            String oldValue = oldFullValue == null ? null : oldFullValue.getCurVal();
            FullValue newFullValue = parseConfigs.get(key);
            String newValue = newFullValue == null ? null : newFullValue.getCurVal();
            // Objects.equals treats two nulls as equal, so a key missing on both sides is not
            // reported, and a removed key is reported with an empty string.
            if (!Objects.equals(oldValue, newValue)) {
                if (newValue == null) {
                    newValue = "";
                }
                changedValues.put(key, newValue);
            }
        }
        return changedValues;
    }

    /**
     * Runs on a pool thread. Without a valid lock, it only reports a cold start with no check. A
     * status of "1" (also the default when nothing has been stored) means the last save completed,
     * and the lock is just released. Otherwise the local file is loaded into primaryCache, and the
     * store is rewritten when it holds fewer keys than the file.
     */
    @Override
    public void checkConfigCompleteness() {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS,
                "RemoteConfig#checkMMKVConfigCompleteness", new Runnable() {
                    @Override
                    public void run() {
                        saveHandler.createProcessLockNotWait();
                        FileLock fileLock = saveHandler.fileLock;
                        // createProcessLockNotWait returns at once, so a lock that was not
                        // acquired shows up here as null or invalid.
                        boolean lockValid = fileLock != null && fileLock.isValid();
                        if (!lockValid) {
                            Logger.i(TAG, "fileLock is not valid");
                            reportColdStartNoCheck(true);
                        } else if ("1".equals(PapmUtils.getConfigInstance().getString("save_config_status", "1"))) {
                            Logger.w(TAG, "checkMMKVConfigCompleteness has success");
                            saveHandler.releaseProcessLock();
                        } else {
                            Map<String, FullValue> parseConfigs = ConfigUtils.parseConfigs(LocalConfigFile.getInstance()
                                    .loadData(true));
                            synchronized (cacheReady) {
                                cacheReady.set(false);
                                primaryCache = new ConcurrentHashMap<>(parseConfigs);
                                cacheReady.set(true);
                            }
                            if (parseConfigs != null && !parseConfigs.isEmpty()) {
                                int size = parseConfigs.size();
                                String[] allKeys = kvStore.getAllKeys();
                                Logger.i(TAG, "checkMMKVConfigCompleteness localDataMap length: " + size);
                                if (allKeys != null) {
                                    Logger.i(TAG, "checkMMKVConfigCompleteness  kv length: " + allKeys.length);
                                }
                                // Only counts are compared: a file with 120 keys and a store with
                                // 118 triggers a rewrite, while 120 keys with different values
                                // does not.
                                if (allKeys == null || allKeys.length < size) {
                                    // The cold-start-check flag makes saveAll skip taking the
                                    // blocking lock that this thread already holds, and skip the
                                    // save entirely if an update already succeeded.
                                    saveAll(parseConfigs, false, true);
                                }
                            }
                            saveHandler.releaseProcessLock();
                        }
                    }
                });
    }

    /**
     * Called with true when the completeness check got no lock, and with false when saveAll skips
     * a cold-start save.
     */
    public final void reportColdStartNoCheck(boolean isMultiProcess) {
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("is_multi_process", isMultiProcess + "");
        Logger.i(TAG, "coldStartCheckNoUpdateReport strMap: " + reportMap);
        PapmUtils.reportErrorCode(ErrorCode.ColdStartNoCheckError.code, "cold start check no save", "", reportMap);
    }

    /**
     * The fast path reads the flag without locking. The slow path loops to handle spurious wakeups
     * and, on interrupt, restores the interrupt flag and returns the current map without waiting
     * further.
     */
    public final ConcurrentHashMap<String, FullValue> getBackupCache() {
        if (cacheReady.get()) {
            return backupCache;
        }
        // Wait until a running cache update has finished
        synchronized (cacheReady) {
            while (!cacheReady.get()) {
                try {
                    cacheReady.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return backupCache;
        }
    }

    /**
     * Every swap of a map happens while cacheReady's monitor is held, so acquiring that monitor
     * orders this read after any swap in progress.
     */
    public final ConcurrentHashMap<String, FullValue> getPrimaryCache() {
        if (cacheReady.get()) {
            return primaryCache;
        }
        // Wait until a running cache update has finished
        synchronized (cacheReady) {
            return primaryCache;
        }
    }

    /**
     * When the persisted update time differs from the last one seen, primaryCache is cleared and
     * fileLoaded is reset, unless skipClearCheck is set. Example: with the last time "" and the
     * stored time "t2", the first call clears the map and records "t2", and later calls with "t2"
     * keep the map.
     */
    @Nullable
    public final FullValue getCachedValue(String key) {
        // Read outside the lock, so the comparison uses the value seen at the start of the call.
        String updateTime = PapmUtils.getConfigInstance().getString("updateConfigTime", "");
        synchronized (this.updateLock) {
            if (this.skipClearCheck || TextUtils.equals(updateTime, this.lastConfigUpdateTime)) {
                this.skipClearCheck = false;
            } else {
                Logger.i(TAG, "getFromKvMap clear key: " + key);
                getPrimaryCache().clear();
                synchronized (this.fileLoaded) {
                    this.fileLoaded.set(false);
                }
            }
            // Recorded even when skipClearCheck was consumed, so the change that diffConfigs
            // caused is not treated as new later.
            this.lastConfigUpdateTime = updateTime;
        }
        FullValue loadValue = getPrimaryCache().get(key);
        if (loadValue != null) {
            return loadValue;
        }
        return loadValue(key);
    }

    /**
     * On the main thread the wait is capped at five seconds. A timeout returns quietly, and the
     * supplier's store is returned regardless, even after an exception, which is logged and
     * reported.
     */
    public final ConfigStore getKvStore() {
        if (kvStoreReady.get()) {
            return kvStoreSupplier.get();
        }
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                kvStoreLatch.await(5L, TimeUnit.SECONDS);
            } else {
                kvStoreLatch.await();
            }
        } catch (Exception e) {
            Logger.e(TAG, "getKv exception: ", e);
            PapmUtils.reportErrorCode(ErrorCode.GetConfigKVFailed.code, "getKv exception", null, null);
        }
        return kvStoreSupplier.get();
    }

    /**
     * Reads from the store unless the store module is already in the error set or this read comes
     * back with dirty false; either case switches to the local file. The file is parsed into
     * primaryCache at most once, under double-checked fileLoaded, and the key is then served from
     * primaryCache. Successful store payloads are parsed from JSON and cached.
     */
    @Nullable
    public final FullValue loadValue(String key) {
        ConfigStore configStore;
        boolean hasError = ErrorInfoHelper.getInstance().mErrorModuleIds.contains("mango-config-kv");
        String payload = null;
        boolean createFullValue = false;
        if (!hasError) {
            configStore = getKvStore();
            ConfigState createEntry = configStore.getEntry(key, null);
            // An entry with dirty false counts as a failed read: the module is marked with code 4
            // and the file fallback is used.
            if (!createEntry.dirty) {
                Logger.e(TAG, "getNewFromKv failed key: " + key + " code: " + createEntry.version);
                ErrorInfoHelper.getInstance().updateErrorInfo("mango-config-kv", 4);
                createFullValue = true;
                hasError = true;
            } else {
                MmkvRecordReporter.enqueueReadReport("mango-config-kv", true, false, false);
            }
            // Captured even after a failed read, but ignored because hasError then takes the
            // fallback path.
            payload = (String) createEntry.payload;
        }
        if (hasError) {
            synchronized (this.fileLoaded) {
                MmkvRecordReporter.enqueueReadReport("mango-config-kv", false, this.fileLoaded.get(),
                        this.loadedFromFile);
            }
            // Double-checked so that concurrent failing readers load and parse the file only once.
            if (!this.fileLoaded.get()) {
                synchronized (this.fileLoaded) {
                    if (!this.fileLoaded.get()) {
                        Logger.i(TAG, "loadFileData start load data");
                        byte[] loadData = LocalConfigFile.getInstance().loadData(true);
                        // An absent or empty file still marks fileLoaded, so later failures do not
                        // reread it until something resets the flag.
                        if (loadData == null || loadData.length <= 0) {
                            this.loadedFromFile = false;
                            this.fileLoaded.set(true);
                            MmkvRecordReporter.reportLoadStatus("mango-config-kv", false, "local config no data",
                                    createFullValue, true);
                        } else {
                            Map<String, FullValue> parseConfigs = ConfigUtils.parseConfigs(loadData);
                            if (parseConfigs.isEmpty()) {
                                this.loadedFromFile = false;
                                this.fileLoaded.set(true);
                                MmkvRecordReporter.reportLoadStatus("mango-config-kv", false,
                                        "parse local config empty", createFullValue, false);
                            } else {
                                MmkvRecordReporter.reportLoadStatus("mango-config-kv", true, "", createFullValue,
                                        false);
                                synchronized (cacheReady) {
                                    cacheReady.set(false);
                                    primaryCache = new ConcurrentHashMap<>(parseConfigs);
                                    cacheReady.set(true);
                                }
                                Logger.i(TAG, "loadFileData cache size: " + this.primaryCache.size());
                                this.loadedFromFile = true;
                                this.fileLoaded.set(true);
                                Logger.i(TAG, "loadFileData end load data");
                            }
                        }
                    }
                }
            }
            // Even when the file gave nothing, primaryCache may still hold a value stored earlier;
            // otherwise the result is null.
            FullValue loadValue = getPrimaryCache().get(key);
            Logger.d(TAG, "getNewFromKv  isMMKVError data: " + loadValue + "  key: " + key);
            return loadValue;
        }
        try {
            // An empty payload means the key is absent: null is returned and nothing is cached.
            if (TextUtils.isEmpty(payload)) {
                return null;
            }
            long start = SystemClock.elapsedRealtime();
            FullValue fullValue = GsonUtil.fromJson(payload, FullValue.class);
            if (!this.firstParseDone.get()) {
                StartupUtils.logStartupCost("parse_first_config_json_" + key, start);
                this.firstParseDone.set(true);
            }
            // Only non-null parse results are cached, so a key that keeps failing is read from the
            // store again each time.
            if (fullValue != null) {
                getPrimaryCache().put(key, fullValue);
            }
            return fullValue;
        } catch (Throwable th) {
            Logger.e(TAG, "getFromKv fail. key: " + key + " : " + payload);
            return null;
        }
    }

    /**
     * Writes one entry and returns 0, -100, or the version code from the retried write. The first
     * failure triggers exactly one retry with isRetry set to true.
     */
    public final int saveEntry(String key, String json, boolean isRetry) {
        ConfigState fetchEntry = this.kvStore.putEntry(key, json);
        MmkvRecordReporter.updateWriteRecord("mango-config-kv", fetchEntry, isRetry);
        // Returned without a retry; saveAll stops its whole write loop on this code.
        if (fetchEntry.version == -100) {
            return -100;
        }
        // A result with dirty false counts as a failed write. The first failure retries once, and
        // a second failure returns that attempt's version code.
        if (!fetchEntry.dirty) {
            Logger.i(TAG, "saveToKv key:" + key + " is not success, code: " + fetchEntry.version + " isRetry: "
                    + isRetry);
            if (!isRetry) {
                return saveEntry(key, json, true);
            } else {
                return fetchEntry.version;
            }
        }
        return 0;
    }

    public final void reportSaveFailed(boolean isRetry, boolean isColdStartCheck) {
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("is_retry", isRetry + "");
        reportMap.put("is_cold_start_check", isColdStartCheck + "");
        Logger.i(TAG, "saveFailedReport strMap: " + reportMap);
        PapmUtils.reportErrorCode(ErrorCode.ConfigMMKVError.code, "fail update success", "", reportMap);
    }

    /**
     * Counts go out as long metrics and flags as string tags, sent to two reporting channels with
     * fixed ids.
     */
    public final void reportSaveCmt(long updateConfigSize, long mmkvSize, long writeKvNum, boolean isRetry,
                               boolean isColdStartCheck) {
        Map<String, Long> longMap = new HashMap<>();
        longMap.put("update_config_size", Long.valueOf(updateConfigSize));
        longMap.put("mmkv_size", Long.valueOf(mmkvSize));
        longMap.put("write_size", Long.valueOf(writeKvNum));

        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("is_retry", isRetry + "");
        tagMap.put("is_cold_start_check", isColdStartCheck + "");
        tagMap.put("type", "save_config_report");
        Logger.i(TAG, "saveCmtReport longMap: " + longMap + " tagMap: " + tagMap);
        ReportUtils.reportImmediately(11096L, tagMap, null, longMap);
        ReportUtils.reportImmediatelyPmm(20013L, tagMap, null, longMap);
    }

    /**
     * Also adds the write count as a tag zero-padded to four digits: 7 becomes "0007", 42 becomes
     * "0042", and 1234 or more is left as is.
     */
    public final void reportSaveFailedCmt(long updateConfigSize, long mmkvSize, long writeKvNum, boolean isRetry,
                                     boolean isColdStartCheck) {
        String valueOf;
        HashMap<String, Long> longMap = new HashMap<>();
        longMap.put("update_config_size", Long.valueOf(updateConfigSize));
        longMap.put("mmkv_size", Long.valueOf(mmkvSize));
        longMap.put("write_size", Long.valueOf(writeKvNum));
        HashMap<String, String> tagMap = new HashMap<>();
        tagMap.put("is_retry", isRetry + "");
        tagMap.put("is_cold_start_check", isColdStartCheck + "");
        if (writeKvNum < 10) {
            valueOf = "000" + writeKvNum;
        } else if (writeKvNum < 100) {
            valueOf = "00" + writeKvNum;
        } else if (writeKvNum < 1000) {
            valueOf = "0" + writeKvNum;
        } else {
            valueOf = writeKvNum + "";
        }
        tagMap.put("tag_write_size", valueOf);
        tagMap.put("type", "save_failed_config_report");
        Logger.i(TAG, "saveFailedCmtReport longMap: " + longMap + " tagMap: " + tagMap);
        ReportUtils.reportImmediately(11096L, tagMap, null, longMap);
        ReportUtils.reportImmediatelyPmm(20013L, tagMap, null, longMap);
    }

    /**
     * Synchronized on this instance, so saves do not overlap. A null or empty map clears the
     * store. Otherwise stale keys are removed, changed entries are written, and the map size is
     * compared with the store's key count. Equal counts store status "1" and release the lock
     * outside cold-start checks; anything else goes to setSaveFailed.
     */
    public final synchronized void saveAll(Map<String, FullValue> map, boolean isRetry, boolean isColdStartCheck) {
        if (map == null || map.size() <= 0) {
            this.kvStore.clear();
            return;
        } else if (this.hasUpdated.get() && isColdStartCheck) {
            Logger.i(TAG, "saveToKv cold start has update success");
            reportColdStartNoCheck(false);
            return;
        } else {
            // Only waits for a current holder of saveLock to release it
            synchronized (this.saveLock) {
            }
            if (!isColdStartCheck) {
                // Skipped for cold-start checks because checkConfigCompleteness already holds this
                // lock.
                this.saveHandler.createProcessLock();
            }
            // Stored before writing, so a save cut short leaves the status at something other than
            // "1", and the next completeness check redoes the save.
            PapmUtils.getConfigInstance().putString("save_config_status", "0");
            String[] allKeys = this.kvStore.getAllKeys();
            if (allKeys != null) {
                for (String key : allKeys) {
                    if (key != null && !map.containsKey(key)) {
                        this.kvStore.remove(key);
                        Logger.d(TAG, "remove key: " + key);
                    }
                }
            }
            HashSet<String> errorCodeSet = new HashSet<>();
            int writeKvNum = 0;
            for (Map.Entry<String, FullValue> entry : map.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    FullValue configManager = entry.getValue();
                    if (key != null && configManager != null) {
                        String json = GsonUtil.toJson(configManager);
                        // Entries whose JSON matches the stored string are skipped and not
                        // counted. Changed entries count in writeKvNum even if their write failed
                        // with a code other than -100.
                        if (!Objects.equals(json, this.kvStore.getString(key, null))) {
                            int saveEntryResult = saveEntry(key, json, false);
                            if (saveEntryResult != 0) {
                                ErrorInfoHelper.getInstance().updateErrorInfo("mango-config-kv", 4);
                                if (saveEntryResult == -100) {
                                    saveEntryResult = -100;
                                }
                                errorCodeSet.add(String.valueOf(saveEntryResult));
                            }
                            // Ends the loop early, leaving the remaining entries unwritten.
                            if (-100 == saveEntryResult) {
                                break;
                            }
                            writeKvNum++;
                        }
                    }
                }
            }
            MmkvRecordReporter.reportWriteErrorCodes("mango-config-kv", errorCodeSet);
            MmkvRecordReporter.reportWrite("mango-config-kv");
            String[] keysAfterSave = this.kvStore.getAllKeys();
            int kvNum = keysAfterSave == null ? 0 : keysAfterSave.length;
            int configCount = map.size();

            reportSaveCmt(configCount, kvNum, writeKvNum, isRetry, isColdStartCheck);
            MmkvRecordReporter.reportWrite("mango-config-kv");
            Logger.i(TAG,
                    "saveToKv mmkv writeKvNum: " + writeKvNum + " configSize: " + configCount + " mmkv size: "
                            + kvNum);

            // Success is judged by key count alone. Example: a 300-entry map with 300 store keys
            // passes, even if some writes failed on keys that already existed.
            if (configCount == kvNum) {
                Logger.i(TAG, "saveToKv mmkv success");
                PapmUtils.getConfigInstance().putString("save_config_status", "1");
                ErrorInfoHelper.getInstance().removeErrorInfo("mango-config-kv");
                // Sent when recovering from an earlier failure or after a cold-start check, so
                // receivers registered by setSaveFailed clear their failure state.
                if (this.saveFailed || isColdStartCheck) {
                    Logger.i(TAG, "saveToKv mmkv success, isColdStartCheck: " + isColdStartCheck);
                    reportSaveFailed(isRetry, isColdStartCheck);
                    sendSuccessBroadcast();
                }
                this.saveFailed = false;
                if (!isColdStartCheck) {
                    Logger.i(TAG, "saveToKv mmkv release lock isSuccess: " + this.saveHandler.releaseProcessLock());
                    return;
                }
                return;
            }
            // Records the store module as failing with code 0 before reporting and marking the
            // failure.
            ErrorInfoHelper.getInstance().updateErrorInfo("mango-config-kv", 0);
            reportSaveFailedCmt(configCount, kvNum, writeKvNum, isRetry, isColdStartCheck);
            setSaveFailed(isColdStartCheck);
            return;
        }
    }

    /**
     * The action and target package match the receiver registered in setSaveFailed, and the extra
     * is the flag that receiver requires.
     */
    public final void sendSuccessBroadcast() {
        String action = PddActivityThread.currentPackageName() + ".config_check";
        Logger.i(TAG, "sendSuccessBroadCast");
        PapmUtils.sendBroadcastSafely(new Intent().setAction(action)
                .setPackage(PddActivityThread.currentPackageName()).putExtra("check_mmkv_success", true));
    }

    /**
     * Resets fileLoaded so the next failed store read reloads the file. Each call registers a new
     * receiver that restores the loaded and non-failed state when a success broadcast arrives.
     */
    public final void setSaveFailed(boolean isColdStartCheck) {
        synchronized (this.fileLoaded) {
            this.fileLoaded.set(false);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Foundation.instance().app().getPackageName() + ".config_check");
        PapmUtils.registerReceiverSafely(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean checkSucceeded = true;
                if (intent == null) {
                    Logger.d(TAG, "onReceive intent is null");
                } else if (!TextUtils.equals(intent.getAction(), Foundation.instance().app().getPackageName() + ".config_check")) {
                    Logger.d(TAG, "onReceive not equals");
                } else {
                    Logger.i(TAG, "checkMMKVConfigCompleteness success");
                    // Only a matching action with a true extra clears the failure; a matching
                    // action without it changes nothing.
                    if (intent.getBooleanExtra("check_mmkv_success", false)) {
                        Logger.i(TAG, "checkMMKVConfigCompleteness success config");
                    } else {
                        checkSucceeded = false;
                    }
                    if (checkSucceeded) {
                        synchronized (fileLoaded) {
                            fileLoaded.set(true);
                        }
                        saveFailed = false;
                        ErrorInfoHelper.getInstance().removeErrorInfo("mango-config-kv");
                    }
                }
            }
        }, intentFilter);
        // Set after the receiver is registered.
        this.saveFailed = true;
        if (!isColdStartCheck) {
            Logger.i(TAG, "setSaveFailed mmkv release lock isSuccess: " + this.saveHandler.releaseProcessLock());
        }
        // Any value other than "1" makes the next completeness check reload the file and compare
        // key counts again.
        PapmUtils.getConfigInstance().putString("save_config_status", "-1");
    }
}

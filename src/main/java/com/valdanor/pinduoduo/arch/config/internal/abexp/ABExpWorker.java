/*
 * Fetches A/B experiment data from the server and stores it, spreading the requests over time so
 * processes do not all ask at once. The constructor puts in fixed default suppliers, then swaps in
 * suppliers backed by remote config on a background thread and loads the delay table ten seconds
 * later. Each update is a NewABTask that passes through the taskScheduler slot. Its start
 * schedules it after an optional delay. Its run takes a process file lock, compares the stored
 * version, and sends the request. The response path writes the entries and the new version, then
 * dispatches change events. The static sAbHost and sVersionCache, and the per-worker freezeVer,
 * are shared by every task.
 */
package com.valdanor.pinduoduo.arch.config.internal.abexp;

import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import java.util.Objects;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.apollo.abexp.AbExpNewStore;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs.ExpEntity;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs.ExpItem;
import com.valdanor.pinduoduo.apollo.abexp.ExpWorkerListener;
import com.valdanor.pinduoduo.apollo.dispatch.ExpAbKeyConsumer;
import com.valdanor.pinduoduo.apollo.dispatch.GlobalListenerEvent;
import com.valdanor.pinduoduo.apollo.task.CachedSuppliers;
import com.valdanor.pinduoduo.apollo.task.ControlCenterHolder;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.task.TaskSlot;
import com.valdanor.pinduoduo.apollo.value.LongConfigValue;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.update.ContextTrigger;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ABExpWorker {
    public final Supplier<UpdateManager> updateManagerSupplier;
    @NonNull
    public final TaskSlot taskScheduler = new TaskSlot();
    public final Supplier<String> uidSupplier;
    /**
     * Shared by all tasks of this worker: freeze writes to it after a failed request, and a
     * successful response clears it.
     */
    public final FreezeVer freezeVer = new FreezeVer();
    @Nullable
    public static ContextTrigger sAbHost;
    /**
     * Seconds used as the random delay window when no delay table is available; a fixed 300 until
     * the background runnable replaces it.
     */
    public Supplier<Long> rateLimitTimeSupplier;
    /**
     * When true, each task records the test key's item at creation and compares it after an
     * upgrade in reportUpgrade.
     */
    public Supplier<Boolean> monicaMonitorUpgradeSupplier;
    /**
     * Guarded by delayLock, so the remote config listener is registered only once, by the first
     * thread that finds the delay table missing.
     */
    public boolean delayConfigLoaded = false;
    /**
     * Written by the scheduled load and by getDelayTimeMap and read without a lock; null until one
     * of them has run.
     */
    public Map<String, Long> updateDelayTimeMap;
    /**
     * Cross-process lock: run creates it before the version check and finishTask releases it.
     */
    public FileLockHelper updateLock = new FileLockHelper("exp_ab_update");

    public ABExpWorker(@NonNull ContextTrigger abHost, @NonNull Supplier<UpdateManager> updateManagerSupplier) {
        sAbHost = abHost;

        uidSupplier = CachedSuppliers.configToken;
        this.updateManagerSupplier = updateManagerSupplier;

        // Defaults are set synchronously so that a task built before the background runnable runs
        // still gets a limit of 300 and a monitor flag of false.
        rateLimitTimeSupplier = Functions.cache(new Supplier<Long>() {
            @Override
            public Long get() {
                return 300L;
            }
        });
        monicaMonitorUpgradeSupplier = Functions.cache(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return false;
            }
        });

        ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS,
                "ABExpWorker",
                new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the default with one that reads ab_center.rate_limit_time,
                        // falling back to the string "300" when the key is absent.
                        rateLimitTimeSupplier = Functions.cache(new Supplier<Long>() {
                            @Override
                            public Long get() {
                                return StartupUtils.parseLong(RemoteConfig.getInstance().getString(
                                        "ab_center.rate_limit_time", String.valueOf(300)));
                            }
                        });
                        monicaMonitorUpgradeSupplier = Functions.cache(new Supplier<Boolean>() {
                            @Override
                            public Boolean get() {
                                return RemoteConfig.getInstance().getBoolean("ab_monica_monitor_upgrade_5060", false);
                            }
                        });

                        // Loads the delay table ten seconds after the suppliers are swapped; a
                        // task that needs it sooner loads it itself in getDelayTimeMap.
                        ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, "RemoteConfig#setDelayGray",
                                () -> updateDelayTimeMap = loadDelayTimeMap(), 10000L, TimeUnit.MILLISECONDS);
                    }
                });
    }

    /**
     * Reads through the static host; the worker argument plays no part in the result.
     */
    public static long curVer(ABExpWorker worker) {
        return readMonicaVersion(sAbHost);
    }

    /**
     * Once verifyVersion has seen the stored value differ from what was just written, the cached
     * value wins; otherwise the stored long is returned, or 0 if the key was never written.
     */
    public static long readMonicaVersion(@NonNull ContextTrigger abHost) {
        if (sVersionCache.isFlagSet()) {
            long val = sVersionCache.value;
            Logger.i("Apollo.ABExpWorker", "exp use cache version: %s", val);
            return val;
        }
        return abHost.getCommonStore().expStore.get().getLong("key_monica_version", 0L);
    }

    @SuppressWarnings("unchecked")
    public final Map<String, Long> loadDelayTimeMap() {
        String delayWayConfigStr;
        ControlCenterHolder.getControlCenter();
        // the delay configuration is fixed
        delayWayConfigStr = "{\"mainProcessDelayTime\":900,\"subProcessRandomDelayTime\":1200,\"subProcessFixedDelayTime\":900}";
        if (TextUtils.isEmpty(delayWayConfigStr)) {
            Logger.w("Apollo.ABExpWorker", "setNewUpdateDelayTime delayWayConfig is empty");
            return null;
        }
        Type type = new TypeToken<Map<String, Long>>() {
        }.getType();
        return GsonUtil.fromJsonWithType(delayWayConfigStr, type);
    }

    /**
     * Response body of the experiment request, with JSON names ks, ps, version and digest;
     * setResult replaces the null maps with empty ones and compares version with the stored
     * version.
     */
    public static class MonicaEntity {
        @Nullable @SerializedName("ks") public Map<String, ExpItem> expItems;
        @Nullable @SerializedName("ps") public Map<String, Map<String, List<String>>> digestGroups;
        @SerializedName("version") public long version;
        @Nullable @SerializedName("digest") public String digest;
    }

    /**
     * Flag plus value: while the flag is clear, readMonicaVersion reads storage; verifyVersion
     * sets it when a write does not read back.
     */
    public static LongConfigValue sVersionCache = LongConfigValue.DEFAULT;

    /**
     * Tracks the last target version whose update failed, how many failures in a row hit it, and
     * the wall-clock time of the latest one.
     */
    public static class FreezeVer {
        public long frozenVersion;
        public final AtomicInteger freezeCount = new AtomicInteger(0);
        public long freezeTimeMillis;

        @NonNull
        @Override
        public String toString() {
            return "FreezeVer{" +
                    "version='" + frozenVersion + '\'' +
                    ", count=" + freezeCount +
                    ", time=" + freezeTimeMillis +
                    '}';
        }
    }

    /**
     * The value of this AtomicReference is the task's state: the NewABTask class object before
     * scheduling, a ScheduledFuture once start has scheduled it, a QuickCall once run has built
     * the request, and null once cancel has stopped it.
     */
    public class NewABTask extends AtomicReference<Object> implements TaskSlot.Task, Runnable {
        private static final String TAG = "Apollo.ABExpWorker";

        private static final long BASE_PUBLISH_TIME_SEC = 1577808000L;//2020/1/1 00:00:00

        /**
         * Stays 0 unless setDelayTime picks a delay; start schedules run after this many seconds.
         */
        private long toSleepSec;

        @Nullable
        private Long newVer;
        private String uid;
        private String perceiveType;
        private List<String> forceUpdateKeys;
        private long startMillis;
        /**
         * True for tasks built without a delay; a later immediate task always cancels an earlier
         * one in cancel.
         */
        private boolean immediate;

        @Nullable
        private ExpItem preTestItem;

        public NewABTask(@Nullable Long newVer, List<String> forceUpdateKeys, boolean delayed, String uid, String perceiveType) {
            // The class object is the not-yet-scheduled marker that start and run test by
            // identity.
            super(NewABTask.class);
            this.newVer = newVer;
            this.uid = uid;
            this.forceUpdateKeys = forceUpdateKeys;
            toSleepSec = 0;
            this.perceiveType = perceiveType;
            startMillis = SystemClock.elapsedRealtime();
            immediate = !delayed;
            // A delay is only worked out when a version is known, since setDelayTime adds newVer
            // to the base time; otherwise toSleepSec stays 0.
            if (delayed && newVer != null) {
                setNewUpdateDelayTime();
            }

            if (monicaMonitorUpgradeSupplier.get()) {
                preTestItem = getTestAbExpItem();
            }
        }

        /**
         * Immediate task with no target version, so it never sleeps and always fetches.
         */
        public NewABTask(String uid, String perceiveType) {
            this(null, null, false, uid, perceiveType);
        }

        /**
         * Picks the delay window from the table, replacing a missing or non-positive entry with
         * 900, 1800 or 900. The main process gets only a random window. Other processes get a
         * random window on top of a fixed delay, for example 1200 random plus 900 fixed with the
         * built-in table.
         */
        private void setNewUpdateDelayTime() {
            Map<String, Long> delayTimeWayMap = getDelayTimeMap();
            if (delayTimeWayMap == null) {
                Logger.w(TAG, "setNewUpdateDelayTime delayTimeWayMap is null");
                // Without a table, the rate-limit supplier (300 by default) is the random window,
                // with no fixed part.
                setDelayTime(rateLimitTimeSupplier.get(), 0);
                return;
            }
            Long mainProTime = delayTimeWayMap.get("mainProcessDelayTime");
            Long randomProTime = delayTimeWayMap.get("subProcessRandomDelayTime");
            Long fixedDelayTime = delayTimeWayMap.get("subProcessFixedDelayTime");
            mainProTime = (mainProTime == null) ? 900L : mainProTime;
            mainProTime = (mainProTime <= 0) ? 900L : mainProTime;
            randomProTime = (randomProTime == null) ? 1800L : randomProTime;
            fixedDelayTime = (fixedDelayTime == null) ? 900L : fixedDelayTime;
            randomProTime = (randomProTime <= 0) ? 1800L : randomProTime;
            fixedDelayTime = (fixedDelayTime <= 0) ? 900L : fixedDelayTime;
            if (ProcessUtils.isMainProcess) {
                setDelayTime(mainProTime, 0);
            } else {
                setDelayTime(randomProTime, fixedDelayTime);
            }
            Logger.i(TAG, "setDelayTime toSleep: " + toSleepSec);
        }

        /**
         * Delays only while the publish is recent. With the main process limit of 900 and a fixed
         * delay of 0, a version published 500 seconds ago has 500 < 900, so the task sleeps a
         * random 0 to 899 seconds. One published 1000 seconds ago gets no delay. In a sub-process
         * with 1200 and 900, the threshold is 2100 and the sleep falls between 900 and 2099.
         */
        private void setDelayTime(long limitTime, long fixedDelayTime) {
            long publishTime = newVer + BASE_PUBLISH_TIME_SEC;
            long diffTime = (System.currentTimeMillis() / 1000) - publishTime;
            //如果在限制时间段内，则延时加载
            if (diffTime < (limitTime + fixedDelayTime)) {
                toSleepSec = (long) (Math.random() * limitTime) + fixedDelayTime;
                Logger.i(TAG, "create delayed NewABTask. toSleepSec: %d. publishSec: %s, limitTime: %s, fixedDelayTime: %s", toSleepSec, publishTime, limitTime, fixedDelayTime);
            }
        }

        private Map<String, Long> getDelayTimeMap() {
            Map<String, Long> tempDelayTimeMap = updateDelayTimeMap;
            // Double-checked read: a thread that finds the map null enters delayLock, registers
            // the listener if nobody has, loads the table and returns what it loaded.
            if (tempDelayTimeMap == null) {//其他线程如果正在加载Map数据，阻塞，直到update数据返回，唤醒，调用getDelayTimeMap取数据
                synchronized (delayLock) {
                    if (!delayConfigLoaded) {
                        registerExpWorkerListener();
                        delayConfigLoaded = true;
                    }
                    updateDelayTimeMap = loadDelayTimeMap();
                    Logger.i(TAG, "getDelayTimeMap  updateDelayTimeMap: " + updateDelayTimeMap);
                    tempDelayTimeMap = updateDelayTimeMap;
                }
            }
            return tempDelayTimeMap;
        }

        /**
         * Ties the worker to remote config key config.exp_ab_update_delay_time through an
         * ExpWorkerListener built around this worker.
         */
        private void registerExpWorkerListener() {
            ExpWorkerListener configListener = new ExpWorkerListener(ABExpWorker.this);
            RemoteConfig.getInstance().registerListener("config.exp_ab_update_delay_time", false, configListener);
        }

        @Override
        public boolean cancel(TaskSlot.Task task) {
            NewABTask nextTask = (NewABTask) task;
            boolean shouldCancel = false;
            // 如果nextTask是立即触发的, 没必要再等待了
            if (nextTask == null || nextTask.immediate) {
                shouldCancel = true;
                Logger.i(TAG, "cancel pre delay NewABTask due to nextTask is immediate");
            }
            // 如果新任务的version较大, 没必要再等待了
            if (!shouldCancel
                    && nextTask.newVer != null && newVer != null
                    && nextTask.newVer > 0 && newVer > 0
                    && nextTask.newVer > newVer) {
                shouldCancel = true;
                Logger.i(TAG, "cancel pre delay NewABTask due to nextTask has larger version %s, preVer: %s", nextTask.newVer, newVer);
            }
            if (shouldCancel) {
                // Setting null makes a later run return at once; the pending schedule is cancelled
                // without interrupting, or the in-flight request is cancelled.
                Object pre = getAndSet(null);
                if (pre instanceof ScheduledFuture<?>) {
                    ((ScheduledFuture<?>) pre).cancel(false);
                } else if (pre instanceof QuickCall) {
                    ((QuickCall) pre).call.cancel();
                }
                return true;
            }
            return false;
        }

        @Override
        public void start(final TaskSlot scheduler) {
            if (get() == NewABTask.class) {
                Logger.i(TAG, "enqueue Monica task. sleepSec: %d", toSleepSec);
                ScheduledFuture<?> future = ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, "RemoteConfig#AbExpWorkStart", this, toSleepSec, TimeUnit.SECONDS);
                if (!compareAndSet(NewABTask.class, future)) {
                    future.cancel(false);
                }
            }
        }

        @Override
        public void run() {
            //check if cancel
            Object curObj = get();
            // The scheduler may fire before start has stored the future in place of the marker, so
            // this waits until the value changes.
            while (curObj == NewABTask.class) {
                curObj = get();
            }
            // Null means cancel ran first, so nothing is fetched.
            if (curObj == null) {
                return;
            }
            //check if main process
            if (!ConfigUtils.shouldMigrateOldData()) {
                String errMsg = "NewABTask should not run in other process";
                Logger.w(TAG, errMsg);
                PapmUtils.reportErrorCode(ErrorCode.UpdateExceptionError.code, errMsg, null, null);
                return;
            }
            // lock the update
            updateLock.createProcessLock();
            //check if update
            long curVer = curVer(ABExpWorker.this);
            // Skips the fetch when storage already holds the target or newer, for example stored
            // 120 against a target of 100.
            if (newVer != null && curVer >= newVer) {
                Logger.w(TAG, "update ab curVer: " + curVer + " newVer: " + newVer);
                finishTask();
                return;
            }
            //update
            long newVersion = newVer == null ? 0 : newVer;
            try {
                Map<String, String> tags = new HashMap<>();
                tags.put("type", "exp_ab_titan_update");
                tags.put("ab_update_process_name", Foundation.instance().appTools().processName());
                Map<String, Long> values = new HashMap<>();
                values.put("exp_ab_old_version", curVer);
                values.put("exp_ab_new_version", newVersion);
                RemoteConfig.provider.reportStats(10465L, tags, null, values);
            } catch (Exception e) {
                Logger.e("Apollo.ReportUtils", "reportExpTitanUpdate exception", e);
            }
            // Version of the digest config, or 0 without one, sent along with the request.
            ExpValueDigestConfigInfo expValueDigestConfigInfo = getExpValueByConfig();
            long configVersion = expValueDigestConfigInfo != null ? expValueDigestConfigInfo.expVer : 0L;
            QuickCall configExp = PapmUtils.buildExperimentCall(uidSupplier, forceUpdateKeys, curVer, false, configVersion, sAbHost);
            // Stores the request in place of the future; if cancel cleared the value meanwhile,
            // the swap fails and the request is never sent.
            if (!compareAndSet(curObj, configExp)) {
                return;
            }
            Logger.i(TAG, "start update Monica from remote");
            long endTimeMillis = SystemClock.elapsedRealtime();
            long requestStartMillis = endTimeMillis;
            // Time between building the task and sending the request, which covers any sleep; it
            // is passed to the start and save reports.
            long deferScheduleTimeMillis = endTimeMillis - startMillis;
            Logger.i(TAG, "request network shouldExpConfigCheck is true");

            executeCall(configExp, curVer, deferScheduleTimeMillis, requestStartMillis, false, "");
        }

        /**
         * Sends the request asynchronously and reports its start. Failure, or a missing body,
         * freezes the target version and finishes the task. Success clears the freeze record and
         * stores the result.
         */
        private void executeCall(final QuickCall configExp, final long curVer, final long deferScheduleTimeMillis, final long startTimeMillis, final boolean isRetry, final String preVersion) {
            PapmUtils.reportUpdateStart(false, perceiveType, deferScheduleTimeMillis, isRetry, preVersion);
            configExp.enqueue(new QuickCall.Callback2<MonicaEntity>() {
                @Override
                public void onResponse(@NonNull QuickResponse<MonicaEntity> response) {
                    long requestMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                    MonicaEntity entity = response.body;
                    if (!response.isSuccessful() || entity == null) {
                        Logger.w(TAG, "Unexpected response: %s, body: %s, is retry %s", response.raw, response.bodyString, isRetry);
                        freeze();
                        PapmUtils.reportUpdateFail(false, perceiveType, response.bodyString, "request_error");
                        finishTask();
                        return;
                    }
                    PapmUtils.reportUpdateSuccess(false, perceiveType, requestMillis, isRetry);
                    long newVer = entity.version;
                    Logger.i(TAG, "is retry %s, Get Monica entity: version: %s", isRetry, newVer);
                    freezeVer.frozenVersion = 0;
                    freezeVer.freezeTimeMillis = 0;
                    freezeVer.freezeCount.set(0);
                    Pair<Boolean, String> setResult = setResult(entity, deferScheduleTimeMillis, startMillis, requestMillis, startTimeMillis, isRetry);
                    // Only a first attempt whose result was not stored gets one retry; the retry's
                    // outcome always finishes the task.
                    if (!isRetry && !setResult.first) {//设置结果没有成功一次
                        retryRequest(curVer, deferScheduleTimeMillis, startTimeMillis, setResult.second);
                    } else {
                        finishTask();
                    }
                }

                @Override
                public void onFailure(@NonNull IOException e) {
                    Logger.e(TAG, "Get NewAB failed. " + e.getMessage() + " isRetry: " + isRetry, e);
                    freeze();
                    finishTask();
                }
            });
        }

        /**
         * Returns the slot and the process lock; every path that reaches the network ends here.
         */
        private void finishTask() {
            taskScheduler.release(this);
            Logger.i(TAG, "release lock isSuccess: " + updateLock.releaseProcessLock());
        }

        private void retryRequest(final long curVer, final long deferScheduleTimeMillis, final long startTimeMillis, final String preVersion) {
            // The retry is marked as such and sends 0 as the config version.
            QuickCall retryCall = PapmUtils.buildExperimentCall(uidSupplier, forceUpdateKeys, curVer, true, 0L, sAbHost);
            executeCall(retryCall, curVer, deferScheduleTimeMillis, startTimeMillis, true, preVersion);
        }

        @NonNull
        private Pair<Boolean, String> setResult(@NonNull MonicaEntity entity, long deferScheduleTimeMillis, long startMillis, long requestMillis, long startTimeMillis,
                                                boolean isRetry) {
            long curVer = curVer(ABExpWorker.this);
            long dbWriteStartMillis = SystemClock.elapsedRealtime();
            long entityVer = entity.version;
            // A stale response counts as accepted, so no retry follows and the stored version
            // stays as it is.
            if (entityVer < curVer(ABExpWorker.this)) {
                return new Pair<>(true, "entity.version < curVer()");
            }

            String digest = entity.digest;
            Logger.i(TAG, "digest: " + digest);
            ExpValueDigestConfigInfo expValueDigestConfigInfo = null;
            // Without a digest nothing is written and the version is not advanced, yet the task
            // finishes without a retry.
            if (TextUtils.isEmpty(digest)) {
                return new Pair<>(true, "");
            }
            sAbHost.getCommonStore();
            if (entity.expItems == null) {
                entity.expItems = new HashMap<>(0);
            }
            if (entity.digestGroups == null) {
                entity.digestGroups = new HashMap<>(0);
            }
            List<String> groupNames = new ArrayList<>();

            try {
                // Each experiment key maps to its item wrapped in ExpEntity and serialized to
                // JSON; this map is what saveData hands to the store.
                Map<String, String> dispatchKV = new HashMap<String, String>(entity.expItems.size() + entity.digestGroups.size());
                Set<String> listenKeys = new HashSet<>();
                Map<String, String> testMutationsHappened = new HashMap<>();

                Type expEntityType = new TypeToken<ExpEntity>() {
                }.getType();

                boolean supportExpValueByConfig = isSupportExpValueByConfig(entity);
                if (supportExpValueByConfig) {
                    expValueDigestConfigInfo = getExpValueByConfig();
                }

                for (Map.Entry<String, ExpItem> entry : entity.expItems.entrySet()) {
                    // Entries with a null or empty key are skipped rather than failing the whole
                    // update.
                    if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                        Logger.w(TAG, "setResult entry is null");
                        continue;
                    }

                    String expKey = entry.getKey();
                    ExpItem expItem = entry.getValue();
                    String expValueDigestStr = null;
                    if (TextUtils.isEmpty(expValueDigestStr)) {
                        testMutationsHappened.put(expKey, expItem.toString());
                        ExpEntity expEntity = new ExpEntity(expItem);
                        dispatchKV.put(expKey, GsonUtil.toJson(expEntity));
                    } else {
                        if (expValueDigestConfigInfo == null) {
                            Logger.w(TAG, "setResult expValueDigestConfigInfo is expValueDigestConfigInfo" + expValueDigestConfigInfo);
                            return new Pair<>(false, "config info is null");
                        }
                        Map<String, Map<String, String>> digestMap = expValueDigestConfigInfo.digestInfoMap;
                        if (digestMap == null) {
                            return new Pair<>(false, "digestInfoMap info is null");
                        }
                        if (expValueDigestConfigInfo.expVer != 0L) {
                            return new Pair<>(false, "configVersion not equal");
                        }
                        Map<String, String> map = digestMap.get(expKey);
                        if (map == null) {
                            Logger.w(TAG, "setResult digestInfo is null");
                            return new Pair<>(false, "digestInfo is null");
                        }
                        expItem.value = map.get(expValueDigestStr);
                        testMutationsHappened.put(expKey, expItem.toString());
                        ExpEntity expEntity = new ExpEntity(expItem);
                        dispatchKV.put(expKey, GsonUtil.toJson(expEntity));
                    }
                }
                //写MMKV
                saveData(dispatchKV, listenKeys, entity, groupNames);
                ConfigUtils.printUpdatedKeys("Apollo.ABExpWorker", testMutationsHappened, String.valueOf(entity.version));
            } catch (Exception e) {
                // parse or save failures stop here, so the version is not upgraded
                Logger.e(TAG, "setResult exception", e);
                return new Pair<>(false, "setResult exception");
            }

            long newVer = entity.version;
            Logger.i(TAG, "Monica version upgrade to %s", newVer);
            // The version is written only after the entries were saved, so an interrupted save
            // leaves the old version and the next task fetches again.
            sAbHost.getCommonStore().expStore.get().putLong("key_monica_version", newVer);
            // Reads the version back to detect a storage write that did not take.
            verifyVersion(newVer);
            Logger.i(TAG, "onLoggingChanged uid: " + uid + " provideUid1111111:" + RemoteConfig.provider.getClientId());
            PapmUtils.getConfigInstance().putString("ab_exp_worker_data_uid", uid);
            // Clears the saved digest and records which uid this data was fetched for.
            PapmUtils.getConfigInstance().putString("exp_ab_digest", null);

            UpdateToDate.getInstance("exp").setUpdated(true);

            // The event carries the new version and type 3 and goes through the host's dispatcher
            // before the per-key changes below.
            sAbHost.dispatcher.sendEvent(new GlobalListenerEvent(String.valueOf(newVer), 3));
            long oldVersion = curVer;

            // oldVersion is the version read at the start of setResult, before the write.
            disPatchChangeKey(groupNames, oldVersion, entity);

            // notify update property
            UpdateManager updateManager = updateManagerSupplier.get();
            UpdateManager.ResourceType resourceType = UpdateManager.ResourceType.MONICA;
            // Asks the update manager to refresh local properties for the MONICA resource once the
            // new data is in storage.
            updateManager.updateAllLocalProperty(resourceType);

            PapmUtils.getConfigInstance().putBoolean("ab_exp_update_flag", false);

            PapmUtils.reportSaveSuccessTimed(false, deferScheduleTimeMillis, startTimeMillis, startMillis, requestMillis, dbWriteStartMillis, oldVersion, newVer,
                    false, perceiveType, isRetry);

            reportUpgrade();
            Logger.i(TAG, "onLoggingChanged uid: " + uid + " provideUid:" + RemoteConfig.provider.getClientId());
            return new Pair<>(true, "success");
        }

        /**
         * Reports how many keys changed and their total string length, then dispatches one
         * ExpAbKeyConsumer event carrying the changed names that saveData filled in.
         */
        private void disPatchChangeKey(List<String> groupNames, long oldVersion, MonicaEntity entity) {
            Logger.i(TAG, "exp ab Key size: " + groupNames.size());

            reportChangeKey(groupNames.size(), oldVersion, entity.version,
                    ConfigUtils.sumStringLength(groupNames),
                    true);

            ExpAbKeyConsumer abKeyConsumer = new ExpAbKeyConsumer(groupNames);
            sAbHost.dispatcher.sendEvent(abKeyConsumer);
        }

        /**
         * With the flag already set, only the cached value is updated. Otherwise the version is
         * read back from storage. If it differs, for example 0 read after writing 150, the cache
         * is switched on with 150 so later reads skip storage, and the mismatch is reported.
         */
        private void verifyVersion(long newVer) {
            if (sVersionCache.isFlagSet()) {
                sVersionCache.value = newVer;
                return;
            }
            long readVersion = curVer(ABExpWorker.this);
            if (readVersion == newVer) return;
            sVersionCache.setFlag(true);
            sVersionCache.value = newVer;
            PapmUtils.reportMmkvVersionError("expVerError", String.valueOf(newVer), String.valueOf(readVersion));
        }

        /**
         * Parses ab_center.exp_value_digest_config; returns null when the key is empty or does not
         * parse into an ExpValueDigestConfigInfo.
         */
        private ExpValueDigestConfigInfo getExpValueByConfig() {
            String configJson = RemoteConfig.getInstance().getString("ab_center.exp_value_digest_config", "");
            if (TextUtils.isEmpty(configJson)) {
                Logger.w(TAG, "getExpValueByConfig configDigestInfoStr is empty");
                return null;
            }
            ExpValueDigestConfigInfo config = GsonUtil.fromJson(configJson, ExpValueDigestConfigInfo.class);
            if (config == null) {
                Logger.w(TAG, "getExpValueByConfig expValueDigestConfigInfo is null");
                return null;
            }
            return config;
        }

        private boolean isSupportExpValueByConfig(MonicaEntity entity) {
            return false;
        }

        /**
         * The store compares the new entries with what it holds; the second element of its result,
         * the changed key names, is added to groupNames for the dispatch.
         */
        private void saveData(Map<String, String> entityMap, Set<String> keySet, @NonNull MonicaEntity entity, List<String> groupNames) {
            AbExpNewStore expManager = sAbHost.getAbExpStore();
            Pair abChanged = expManager.handleMigrateResponse(false, entityMap, keySet, false, String.valueOf(entity.version));
            groupNames.addAll((Collection) abChanged.second);
            Logger.w(TAG, "exp ab mmkv: " + abChanged.first);
        }

        /**
         * Serializes the test key's item as it was before and after the update with the shared
         * Gson, using an empty string for a missing item; only a difference is reported, along
         * with the full key name and the current time.
         */
        private void reportUpgrade() {
            if (!monicaMonitorUpgradeSupplier.get()) {
                return;
            }
            Gson gson = Foundation.instance().resourceSupplier().gsonWith(null).get();
            String preTestJson = preTestItem != null ? gson.toJson(preTestItem) : "";
            ExpItem newTestItem = getTestAbExpItem();
            String testJson = newTestItem != null ? gson.toJson(newTestItem) : "";
            if (!Objects.equals(preTestJson, testJson)) {
                Logger.i(TAG, "Test monica monitor key changes from %s to %s", preTestJson, testJson);
                Map<String, String> points = new HashMap<>(4);
                points.put("key", RemoteConfig.provider.createDefaultConfig().first + "." + "monica_monitor_upgrade_test_monica_key");
                points.put("value", testJson);
                points.put("new_sdk", String.valueOf(true));
                points.put("time", String.valueOf(System.currentTimeMillis()));
                points.put("resource_type", "monica");
                RemoteConfig.provider.reportStats(10145L, null, points, null);
            }
        }

        @Nullable
        private ExpItem getTestAbExpItem() {
            AbExpNewStore expManager = sAbHost.getAbExpStore();
            // The full key is the first element of the provider's default config joined to the
            // fixed test key name with a dot.
            Supplier<ExpEntity> testAbExpSupplier = expManager.getValue(RemoteConfig.provider.createDefaultConfig().first + ".monica_monitor_upgrade_test_monica_key");
            if (testAbExpSupplier != null && testAbExpSupplier.get() != null) {
                return testAbExpSupplier.get().item;
            }
            return null;
        }

        /**
         * Counts failures of the same target version. A first failure for version 7 sets the
         * record to 7 with count 1. A second failure within the hour makes it count 2. A failure
         * for version 8 restarts the record at 8 with count 1. Tasks without a version are not
         * counted.
         */
        private void freeze() {
            if (newVer == null || newVer < 0) {
                return;
            }
            long version = newVer;
            if (version < 0) {
                return;
            }
            // Once more than an hour has passed since the last freeze, this failure clears the
            // record instead of being counted.
            if (freezeVer.freezeTimeMillis > 0 && System.currentTimeMillis() - freezeVer.freezeTimeMillis > DateUtils.HOUR_IN_MILLIS) {
                Logger.i(TAG, "Reset Monica FreezeVer up to half hour. " + freezeVer.toString());
                freezeVer.frozenVersion = 0;
                freezeVer.freezeTimeMillis = 0;
                freezeVer.freezeCount.set(0);
                return;
            }
            if (freezeVer.frozenVersion == version) {
                freezeVer.freezeCount.incrementAndGet();
            } else {
                freezeVer.frozenVersion = version;
                freezeVer.freezeCount.set(1);
            }
            freezeVer.freezeTimeMillis = System.currentTimeMillis();
            Logger.d(TAG, "Freeze Monica version due to upgrade fail. " + freezeVer.toString());
        }

        /**
         * Sends the change-key figures at once through ReportUtils, with the switch flag as a
         * string tag and the counts and versions as long values.
         */
        private void reportChangeKey(int changeKeySize, long oldVersion, long newVersion, long abDataSize, boolean isSwitchOPen) {
            Map<String, String> singleTags = new HashMap<>();
            singleTags.put("type", "exp_ab_change_key");
            singleTags.put("is_switch_open", "" + isSwitchOPen);
            Map<String, Long> multiValues = new HashMap<>();
            multiValues.put("ab_change_key_size", (long) changeKeySize);
            multiValues.put("exp_ab_old_version", oldVersion);
            multiValues.put("exp_ab_new_version", newVersion);
            multiValues.put("key_data_size", abDataSize);
            ReportUtils.reportImmediately(10675L, singleTags, null, multiValues);
        }
    }

    /**
     * Guards the one-time listener registration and the table load in getDelayTimeMap; it is
     * declared after the inner class but is set in the outer constructor, before any task can use
     * it.
     */
    public final Object delayLock = new Object();

}

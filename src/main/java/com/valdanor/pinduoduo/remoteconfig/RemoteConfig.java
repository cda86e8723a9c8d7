/*
 * Entry point for remote config and experiment values, built once by getInstance through
 * createProvider from the static provider. While that provider is a NoopConfigProvider, each call
 * gets a new DefaultConfigApi, so a call made after a real provider is set can still build the
 * real one. In the real case, createProvider puts a store supplier and an EventDispatcher into
 * PapmUtils, starts a trigger and queues background init. It then wraps the result in
 * RemoteConfigInternal. Step timings are reported asynchronously through ReportUtils.
 */
package com.valdanor.pinduoduo.remoteconfig;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.GlobalListener;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.internal.ConfigTask;
import com.valdanor.pinduoduo.apollo.internal.DefaultConfigApi;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.apollo.internal.ManagerInitTask;
import com.valdanor.pinduoduo.apollo.internal.RemoteConfigInternal;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportTask;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.update.MainTrigger;
import com.valdanor.pinduoduo.apollo.update.NoopTrigger;
import com.valdanor.pinduoduo.config.model.ConfigMaps;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

import java.security.Key;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RemoteConfig {
    /**
     * Set only in getInstance after a real build; volatile so the unlocked first read sees a fully
     * published object.
     */
    public static volatile RemoteConfig instance;
    /**
     * createProvider tests this with instanceof NoopConfigProvider, so replacing it with any other
     * implementation turns on the real stack.
     */
    public static ConfigProvider provider = new NoopConfigProvider();
    /**
     * Flag table read by isFlagSet; an absent key counts as false.
     */
    public static final Map<Integer, Boolean> flags = new ConcurrentHashMap<>();
    public static boolean enabled = true;


    /**
     * Locks the map itself although it is a ConcurrentHashMap; true only when the flag maps to
     * true, so a missing entry or false both give false.
     */
    public static boolean isFlagSet(int flag) {
        synchronized (flags) {
            Boolean v = flags.get(flag);
            return v != null && v.booleanValue();
        }
    }

    /**
     * Versions of the app: the one running now and the one the last start stored.
     */
    public static class RemoteConfigHolder {
        public static long getCurrentVersion() {
            return Foundation.instance().appTools().versionCode();
        }

        /**
         * The app version code saved by an earlier start, 0 if none; the current one is saved in
         * its place, so after an upgrade the first call returns the old version.
         */
        public static long getStoredVersion() {
            ConfigStore store = PapmUtils.getConfigInstance();
            long stored = store.getLong("stored_app_version_code", 0L);
            long current = getCurrentVersion();
            // Example: stored 100 and running 101 returns 100 and writes 101, then the next call
            // returns 101 and writes nothing; on a first start stored is 0.
            if (stored != current) {
                store.putLong("stored_app_version_code", current);
            }
            return stored;
        }
    }

    /**
     * Holds a headers supplier; the constructor is private, so only code inside RemoteConfig
     * builds one, as createProvider does for expValueReport.
     */
    public static class ConfigHolder {
        public Supplier<Map<String, String>> headers;

        private ConfigHolder() {
            headers = new EmptyMapSupplier(this);
        }
    }

    public abstract void initialize();

    /**
     * Double-checked locking on the RemoteConfig class, so only the first real build is stored,
     * logged and reported.
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    RemoteConfig instanceTemp;
                    // Both thread CPU time and elapsed realtime are taken, so the report can tell
                    // wall time from time this thread actually ran.
                    long startTime = SystemClock.currentThreadTimeMillis();
                    long startElapsed = SystemClock.elapsedRealtime();
                    instanceTemp = createProvider();
                    if (instanceTemp instanceof DefaultConfigApi) {
                        // a dummy instance is returned but not cached
                        Logger.i("RemoteConfig", "rcProvider is dummy, instanceTemp: " + instanceTemp);
                        return instanceTemp;
                    }

                    instance = instanceTemp;
                    Logger.i("RemoteConfig", "INSTANCE: " + instance);

                    // Posts a ReportTask tagged ab-init, carrying wall and CPU cost, to the BS
                    // background handler rather than reporting on the caller's thread.
                    if (startElapsed > 0L) {
                        long elapsed = SystemClock.elapsedRealtime() - startElapsed;
                        long cost = SystemClock.currentThreadTimeMillis() - startTime;
                        List<ConfigMaps> reports = ReportUtils.pendingReports;
                        ReportTask reportTask = new ReportTask("ab-init", elapsed, cost);
                        ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
                        ThreadBiz biz = ThreadBiz.BS;
                        threadPool.getBackgroundHandler(biz).handler.post(reportTask);
                    }
                    StartupUtils.logStartupCost("remote_config_instance", startElapsed);
                }

            }
        }
        return instance;
    }


    /**
     * Steps run in a fixed order: the store supplier, listener manager and event dispatcher come
     * first, because the trigger and RemoteConfigInternal are built on that dispatcher. The
     * trigger's execute is called before the background work is queued.
     */
    public static RemoteConfig createProvider() {
        long timeStart = System.currentTimeMillis();
        ConfigProvider configProvider = provider;
        if (configProvider instanceof NoopConfigProvider) {
            Logger.w("RemoteConfig", "rcProvider is null");
            return new DefaultConfigApi();
        }

        // Only this named store is requested, with sceneCache true, and the supplier is kept in
        // PapmUtils.configSupplier.
        Supplier<ConfigStore> config = configProvider.supplierOf("mango-config", true);
        long timeCreateMmkv = System.currentTimeMillis();

        PapmUtils.configSupplier = config;
        long timeLm = System.currentTimeMillis();
        ListenerManager instance = ListenerManager.getInstance();
        long timeCreateEd = System.currentTimeMillis();
        PapmUtils.eventDispatcher = new EventDispatcher(instance, Foundation.instance().app());
        long timeUpdate = System.currentTimeMillis();
        // Costs are differences of wall-clock stamps: stamps 1000, 1004 and 1010 report lm-cost 4
        // ms and event-dispatcher-cost 6 ms.
        ReportUtils.reportCostTimeAsync("lm-cost", timeCreateEd - timeLm);
        ReportUtils.reportCostTimeAsync("event-dispatcher-cost", timeUpdate - timeCreateEd);
        Key key = ConfigUtils.aesKey;

        ConfigTask source;
        // A process that is neither main nor isTitanProcess gets a NoopTrigger, the others get a
        // MainTrigger; both use the same dispatcher.
        if (!ProcessUtils.isMainProcess && !ProcessUtils.isTitanProcess) {
            source = new NoopTrigger(PapmUtils.eventDispatcher);
        } else {
            source = new MainTrigger(PapmUtils.eventDispatcher);
        }

        source.execute();

        // A failure while queueing the init task is logged and swallowed, so createProvider still
        // returns an implementation.
        try {
            ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
            ThreadBiz threadBiz = ThreadBiz.BS;
            ManagerInitTask initTask = new ManagerInitTask();
            threadPool.executeReserved(threadBiz, "RemoteConfig#ConfigDelegateInit", initTask);
        } catch (Throwable e) {
            Logger.e("Apollo.Initializer", "ConfigDelegate init error: " + e.getMessage());
        }

        Map<String, UpdateToDate> instances = UpdateToDate.instances;
        ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
        ThreadBiz threadBiz = ThreadBiz.BS;
        // Broadcast registration for UpdateToDate is handed to the BS pool rather than run here.
        threadPool.execute(threadBiz, "RemoteConfig#BroadcastInUpdateToDate", UpdateToDate::registerBroadcast);
        // instance here is the ListenerManager local, which shadows the static RemoteConfig field.
        RemoteConfigInternal remoteConfigInternal = new RemoteConfigInternal(instance, source);
        remoteConfigInternal.expValueReport = new RemoteConfig.ConfigHolder();
        long timeOnInit = System.currentTimeMillis();
        // create_mmkv spans from the start to obtaining the store supplier; onInit-cost spans from
        // there to this point, covering all the wiring above.
        ReportUtils.reportCostTimeAsync("create_mmkv", timeCreateMmkv - timeStart);
        ReportUtils.reportCostTimeAsync("onInit-cost", timeOnInit - timeCreateMmkv);

        return remoteConfigInternal;

    }


    public abstract void clearCache();

    public abstract ConfigHolder getExpValueReport();

    public abstract String getExpTag(String key);

    public abstract boolean getBoolean(String key, boolean def);

    public abstract String getString(String key, @Nullable String def);

    public abstract long getMonicaVersion();

    public abstract boolean getBooleanValue(String key, boolean def);

    public abstract String getExpTagForTrack(Map<String, String> tags);

    public abstract void addGlobalListener(GlobalListener listener);

    public abstract void addExpKeyListener(String key, boolean flag, CompleteListener listener);


    public abstract long getLastSyncTime();

    public abstract boolean registerListener(@Nullable String raw, boolean gzip, ContentListener listener);

    public abstract boolean unregisterListener(String raw, ContentListener listener);

    public abstract String getExpValue(String key, String def);

    public abstract void refresh();

    public abstract boolean isUpdated(@GlobalListener.Type int type);

    /**
     * Runs the exp update check.
     */
    public abstract void checkTimerQuery();

    /**
     * Runs the config update check.
     */
    public abstract void checkTimerQueryAll();
}

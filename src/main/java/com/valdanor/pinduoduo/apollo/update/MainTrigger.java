/*
 * Drives config and AB updates in the main and titan processes. The constructor first records
 * first-install and full-update flags. In main or titan it then builds the AB workers and
 * schedules the update manager's initAsync for 2 s later. In main only, it also schedules the
 * time-task scheduler after 10 s plus a random delay below 300 s. onConfigChanged, onRefresh and
 * onKeyChanged submit an AB-experiment task, an AB task and a config check respectively, each only
 * when ConfigUtils.shouldMigrateOldData is true.
 */
package com.valdanor.pinduoduo.apollo.update;

import android.app.PddActivityThread;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.config.update.CheckUpdateCallback;
import com.valdanor.pinduoduo.apollo.internal.ConfigManager;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.task.TaskSlot;
import com.valdanor.pinduoduo.apollo.task.TimeTaskInit;
import com.valdanor.pinduoduo.apollo.task.TimeTaskScheduler;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.apollo.startup.ConfigManagerImpl;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import com.valdanor.pinduoduo.arch.config.internal.ab.ABWorker;
import com.valdanor.pinduoduo.arch.config.internal.abexp.ABExpWorker;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;
import com.valdanor.pinduoduo.arch.config.logic.MTrigger;
import com.valdanor.pinduoduo.arch.config.newstartup.ConfigInitializerV2;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.security.Key;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.obtedor.util.PapmUtils;

/**
 * 主进程触发逻辑
 */
public class MainTrigger extends ContextTrigger {

    public UpdateManager.LocalProperty[] localProperties = new UpdateManager.LocalProperty[]{
            // 应用版本
            UpdateManager.LocalProperty.APP_VERSION,
            // rom 版本
            UpdateManager.LocalProperty.ROM_VERSION,
            // monica 版本
            UpdateManager.LocalProperty.MONICA_VERSION,
            // 用户 id
            UpdateManager.LocalProperty.UID,
            // 城市信息
            UpdateManager.LocalProperty.CITY,
            // 渠道信息
            UpdateManager.LocalProperty.CHANNEL,
            // 设备 ID
            UpdateManager.LocalProperty.PDD_ID};
    /**
     * The user-dependent subset (UID, CITY) of localProperties.
     */
    public UpdateManager.LocalProperty[] userProperties = {
            // 用户 id
            UpdateManager.LocalProperty.UID,
            // 城市信息
            UpdateManager.LocalProperty.CITY};
    /**
     * These three stay null outside the main and titan processes, and the update callbacks
     * dereference them, so they are only usable there.
     */
    public ABWorker abWorker;
    public ABExpWorker abExpWorker;
    public Supplier<UpdateManager> updateManagerSupplier;

    public MainTrigger(EventDispatcher dispatcher) {
        super(dispatcher);
        // Wall-clock start used for the "main_trigger" cost report. The measured span covers the
        // flag setup and worker creation as well.
        long begin = System.currentTimeMillis();

        setFirstLaunch();
        setUpdateInitStatus();

        if (ProcessUtils.isMainProcess || ProcessUtils.isTitanProcess) {
            abWorker = new ABWorker(this);
            // The same supplier is given to ABExpWorker and read just below, so both work from one
            // supplier object.
            updateManagerSupplier = Functions.cache(new UpdateManagerFactory(this));
            abExpWorker = new ABExpWorker(this, updateManagerSupplier);
            Logger.i("Apollo.MainTrigger", "updateManager.get().initAsync();");
            UpdateManager updateManger = updateManagerSupplier.get();
            // initAsync is deferred 2 s on the BS pool, so the constructor does not wait for it.
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, "RemoteConfig#initExpAsync",
                    updateManger::initAsync, 2L, TimeUnit.SECONDS);
        }

        if (ProcessUtils.isMainProcess) {
            TimeTaskScheduler timeTaskScheduler = new TimeTaskScheduler();
            // Math.random() is in [0, 1), so the delay lies in [0, 300000) ms. For example, 0.5
            // gives 150000 ms, and the task runs 160000 ms after scheduling. Start times therefore
            // differ between launches.
            TimeTaskScheduler.startRandomTime = (long) (Math.random() * 300000.0);
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, "RemoteConfig#initConfigAsync",
                    new TimeTaskInit(timeTaskScheduler), 10000L + TimeTaskScheduler.startRandomTime,
                    TimeUnit.MILLISECONDS);
            Logger.i("Apollo.TimeTask", "initAsync startRandomTime : " + TimeTaskScheduler.startRandomTime);

            long costTime = System.currentTimeMillis() - begin;
            // Only the main process reports this, and recordCostTime also drops reports from any
            // other process.
            ReportUtils.reportCostTimeAsync("main_trigger", costTime);
        }
    }

    /**
     * 设置首装标识
     */
    private void setFirstLaunch() {
        // Defaults to true when no value is stored. Once false has been written, this block is
        // skipped on every later launch.
        boolean isFirstLaunch = PapmUtils.getConfigInstance().getBoolean("is_first_launch", true);
        if (isFirstLaunch) {
            Logger.i("Apollo.AppStatusHelper", "setFirstLaunch process:" + ProcessUtils.isMainProcess + "   " + ProcessUtils.getProcessName());
            boolean isMainProcessRunning = ConfigUtils.isProcessRunning(PddActivityThread.currentPackageName());
            boolean isTitanProcessRunning = ConfigUtils.isProcessRunning(PddActivityThread.currentPackageName() + ":titan");

            // 只有在另一个进程未运行时才更新首装标识
            if (!(ProcessUtils.isMainProcess && !isTitanProcessRunning || ProcessUtils.isTitanProcess && !isMainProcessRunning)) {
                return;
            }
            // Counts as first install only if the AB local version and the monica version are both
            // 0 and the local config version string is empty.
            isFirstLaunch = ABWorker.getLocalVersion() == 0L
                    && ABExpWorker.readMonicaVersion(this) == 0L
                    && TextUtils.isEmpty(LocalConfigFile.getInstance().getLocalConfigVer().cv);

            Logger.i("Apollo.AppStatusHelper", "setFirstLaunch isFirstLaunch: " + isFirstLaunch + " process: " + ProcessUtils.getProcessName());
            PapmUtils.getConfigInstance().putBoolean("is_first_launch", isFirstLaunch);
        }
    }

    /**
     * A flag that is already true is kept as is. A false flag is recomputed from whether the
     * matching store has a bottom file, and the result is written back, so it turns true as soon
     * as that file exists.
     */
    private void setUpdateInitStatus() {
        boolean hasFullUpdateExp = PrefUtils.getBoolean("exp_has_full_update");
        boolean hasFullUpdateAb = PrefUtils.getBoolean("ab_has_full_update");
        boolean hasFullUpdateConfig = PrefUtils.getBoolean("config_has_full_update");
        Logger.i("Apollo.AppStatusHelper", "setUpdateInitStatus hasFullUpdateExp: " + hasFullUpdateExp + " hasFullUpdateAB: " + hasFullUpdateAb
                + " hasFullUpdateConfig: " + hasFullUpdateConfig);
        if (!hasFullUpdateExp) {
            hasFullUpdateExp = getAbExpStore().hasBottomFile();
            Logger.i("Apollo.AppStatusHelper", "setUpdateInitStatus hasFullUpdateExp hasBottomFile: " + hasFullUpdateExp);
            PrefUtils.putBoolean("exp_has_full_update", hasFullUpdateExp);
        }
        if (!hasFullUpdateAb) {
            hasFullUpdateAb = getAbStore().hasBottomFile();
            Logger.i("Apollo.AppStatusHelper", "setUpdateInitStatus hasFullUpdateAB hasBottomFile: " + hasFullUpdateAb);
            PrefUtils.putBoolean("ab_has_full_update", hasFullUpdateAb);
        }
        if (!hasFullUpdateConfig) {
            hasFullUpdateConfig = LocalConfigFile.getInstance().hasBottomFile();
            Logger.i("Apollo.AppStatusHelper", "setUpdateInitStatus hasFullUpdateConfig hasBottomFile: " + hasFullUpdateConfig);
            PrefUtils.putBoolean("config_has_full_update", hasFullUpdateConfig);
        }
    }

    @Override
    @WorkerThread
    public void execute() {
        Key key = ConfigUtils.aesKey;
        if (ProcessUtils.isMainProcess || ProcessUtils.isTitanProcess) {
            // sAbHost is static, so clearing it affects every user of that registry in this
            // process.
            ABExpWorker.sAbHost.getExpRegistry().entries.clear();
        }
    }

    @Override
    public void onConfigChanged(@Nullable List<String> sections, @Nullable Long configVersion, String source) {
        if (ConfigUtils.shouldMigrateOldData()) {
            ABExpWorker abExpWorker = this.abExpWorker;
            if (!ConfigUtils.shouldMigrateOldData()) {
                Logger.w("Apollo.ABExpWorker", "load should not update");
                PapmUtils.reportErrorCode(ErrorCode.UpdateExceptionError.code, "ab load not update", null, null);
            } else {
                // The AB state is updated with false and the source before the task is queued.
                PapmUtils.updateAbState(false, source);
                TaskSlot taskSlot = abExpWorker.taskScheduler;
                // The task's third argument is true exactly when a config version was supplied;
                // the second is always null. The inner task is bound to this trigger's abExpWorker
                // and queued on its taskScheduler slot.
                ABExpWorker.NewABTask task = abExpWorker.new NewABTask(configVersion, null, configVersion != null,
                        RemoteConfig.provider.getClientId(), source);
                taskSlot.submit(task);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (ConfigUtils.shouldMigrateOldData()) {
            ABWorker abWorker = this.abWorker;
            if (!ConfigUtils.shouldMigrateOldData()) {
                Logger.w("Apollo.ABWorker", "load should not update");
                PapmUtils.reportErrorCode(ErrorCode.UpdateExceptionError.code, "ab load not update", null, null);
            } else {
                // Uses the current local AB version and client id, with both flags false and the
                // fixed source "other".
                abWorker.taskSlot.submit(abWorker.new ABTask(ABWorker.getLocalVersion(),
                        RemoteConfig.provider.getClientId(), false, false, "other"));
            }
        }
    }

    @Override
    public void onKeyChanged(String source) {
        if (ConfigUtils.shouldMigrateOldData()) {
            ConfigManager.getInstance();
            // Returns without checking until the config initializer has reached ReadyToUpdate.
            if (((ConfigManagerImpl) ConfigSource.getInstance()).initCode != ConfigInitializerV2.InitCode.ReadyToUpdate) {
                Logger.d("Apollo.ConfigManagerImplV2", "[explicitUpdate] not inited, skip update");
                return;
            }
            // Creates the MTrigger singleton on first use, with a second null check under the
            // class lock so that only one instance is made.
            if (MTrigger.instance == null) {
                synchronized (MTrigger.class) {
                    if (MTrigger.instance == null) {
                        MTrigger.instance = new MTrigger();
                    }
                }
            }
            MTrigger trigger = MTrigger.instance;
            Key key = ConfigUtils.aesKey;
            // Only the main process sends the check request; in titan this callback ends here.
            if (ProcessUtils.isMainProcess) {
                Logger.i("Apollo.MTrigger", "start checkUpdate. url: " + trigger.configUrlSupplier.get());
                QuickCall.RequestBuilder2 builder = QuickCall.newBuilder(trigger.configUrlSupplier.get());
                // Zero retries means a single request attempt. Its result is handled by
                // CheckUpdateCallback, which receives the trigger and the source.
                builder.options.retryCnt = 0;
                new QuickCall(builder).enqueue(new CheckUpdateCallback(trigger, source));
            }
        }
    }

}

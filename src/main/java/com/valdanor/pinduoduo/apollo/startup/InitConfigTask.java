/*
 * Runs the config initializer once at startup with a raised thread priority and reports the
 * outcome to a ConfigManagerImpl. The callback stores each init code on the manager. Afterwards
 * the backup cvv and the elapsed cost are recorded. The finally block always calls onInitFinished,
 * so threads blocked in waitForInit are released even when initialization throws.
 */
package com.valdanor.pinduoduo.apollo.startup;

import android.os.Process;
import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.cost.CostMonitor;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.newstartup.ConfigInitializerV2;

import app.obtedor.util.PapmUtils;

/**
 * 用于初始化配置的任务
 *
 * @see ConfigInitializerV2
 */
public class InitConfigTask implements Runnable {
    public final ConfigManagerImpl manager;

    public InitConfigTask(ConfigManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        final long start = SystemClock.elapsedRealtime();

        // Read before the priority is raised and passed to onInitFinished, which applies it back
        // to the current thread.
        int threadPriority = Thread.currentThread().getPriority();
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

            ConfigInitializerV2 initializerV2 = new ConfigInitializerV2();

            initializerV2.loadBackupConfig(new ConfigInitializerV2.ConfigReadyCallback() {
                @Override
                public void onInitCode(ConfigInitializerV2.InitCode code) {
                    manager.initCode = code;
                    if (code == ConfigInitializerV2.InitCode.ReadyToUpdate) {
                        manager.initCode = ConfigInitializerV2.InitCode.ReadyToUpdate;
                        Logger.i("Apollo.ConfigManagerImplV2", "onReadyToUpdate");
                    }
                    // The cost label carries the code name; for example, ReadyToUpdate gives
                    // "manager_init_success_code_ReadyToUpdate".
                    StartupUtils.logStartupCost("manager_init_success_code_" + code, start);
                }
            });

            // Any exception here, including one from the supplier, skips the cost logging below
            // and goes to the catch block.
            manager.backupCvv = initializerV2.backupMetaSupplier.get().cvv;

            // Milliseconds since start, taken from the monotonic elapsedRealtime clock.
            CostMonitor.sdkInitCost = SystemClock.elapsedRealtime() - start;

            StartupUtils.logStartupCost("on_config_ready", start);
        } catch (Throwable e) {
            Logger.e("Apollo.ConfigManagerImplV2", "ConfigManagerImpl init error: " + e.getMessage());
            manager.initCode = ConfigInitializerV2.InitCode.ReadyToUpdate;
            Logger.i("Apollo.ConfigManagerImplV2", "onReadyToUpdate");
            PapmUtils.reportErrorCode(ErrorCode.InitError.code, "init error: " + e.getMessage(), null, null);
        } finally {
            manager.onInitFinished(threadPriority);
        }
    }
}

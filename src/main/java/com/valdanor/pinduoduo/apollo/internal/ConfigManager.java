/*
 * Creates one process-wide config manager on first use, using double-checked locking. Its
 * constructor first sets up two memoized suppliers: one for a version string and one for snapshot
 * holders. It then checks the shared ConfigManagerImpl. If that is already enabled, the
 * constructor marks it ready to update right away and logs the startup cost. Otherwise it gives
 * the remaining initialization to an InitConfigTask on a reserved background thread.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.task.CachedSuppliers;
import com.valdanor.pinduoduo.apollo.startup.ConfigManagerImpl;
import com.valdanor.pinduoduo.apollo.startup.InitConfigTask;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.arch.config.newstartup.ConfigInitializerV2;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

public class ConfigManager {
    public static volatile ConfigManager sInstance;
    public Supplier<String> versionSupplier;
    public Supplier<?> snapshotSupplier;

    public ConfigManager() {
        // The version string is built on the first get: "V4:", then the configSecret value, a dot,
        // and ConfigUtils.getFormattedVersion(). Functions.cache wraps the builder.
        this.versionSupplier = Functions.cache(new Supplier<String>() {
            @Override
            public String get() {
                String secret = CachedSuppliers.configSecret.get();
                return StringHelper.builderFrom("V4:").append(secret).append(".").append(ConfigUtils.getFormattedVersion()).toString();
            }
        });
        // Each get on the wrapped SnapshotSupplier creates a holder that refers back to that
        // supplier.
        this.snapshotSupplier = Functions.cache(new SnapshotSupplier());

        // The cast assumes ConfigSource.getInstance() returns a ConfigManagerImpl; any other type
        // throws ClassCastException here.
        ConfigManagerImpl managerImpl = (ConfigManagerImpl) ConfigSource.getInstance();
        // The start time is taken before the readiness check, so logStartupCost measures from this
        // point.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (managerImpl.isEnabled()) {
            // onInitFinished is called before initCode is set, so the logged key below contains
            // ReadyToUpdate and not the earlier code.
            managerImpl.onInitFinished(Integer.MIN_VALUE);
            managerImpl.initCode = ConfigInitializerV2.InitCode.ReadyToUpdate;
            Logger.i("Apollo.ConfigManagerImplV2", "onReadyToUpdate");
            StartupUtils.logStartupCost("manager_init_success_code_" + managerImpl.initCode, elapsedRealtime);
        } else {
            // Not ready yet: finish initialization in the background.
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(
                    ThreadBiz.BS,
                    "ConfigManagerInit",
                    new InitConfigTask(managerImpl));
        }
    }

    /**
     * The volatile field and the second null check inside the lock mean the constructor, with its
     * initialization side effects, runs at most once per process.
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * This is an inner, non-static class, so each instance is tied to the enclosing ConfigManager.
     */
    class SnapshotSupplier implements Supplier<ConfigSupplierHolder> {
        @Override
        public ConfigSupplierHolder get() {
            return new ConfigSupplierHolder(this);
        }
    }
}

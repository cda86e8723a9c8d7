/*
 * Keeps one shared handle to the remote-config store named "data_update_status" and writes its
 * "is_config_up_to_date" flag; CvMessageHandler sets it true when an incoming cv is not
 * upgradeable and false when a fetch is queued.
 */
package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigUpdateStatus {
    public static final AtomicBoolean lock = new AtomicBoolean(false);
    public Supplier<ConfigStore> statusSupplier;
    public static volatile ConfigUpdateStatus instance = null;

    public ConfigUpdateStatus() {
        statusSupplier = RemoteConfig.provider.supplierOf("data_update_status", true);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when threads
     * race on first use.
     */
    public static ConfigUpdateStatus getInstance() {
        if (instance == null) {
            synchronized (ConfigUpdateStatus.class) {
                if (instance == null) {
                    instance = new ConfigUpdateStatus();
                }
            }
        }
        return instance;
    }

    /**
     * The static lock serializes flag writes across every instance, and the store is taken from
     * the supplier on each call.
     */
    public void setConfigUpToDate(boolean isUpToDate) {
        synchronized (lock) {
            statusSupplier.get().putBoolean("is_config_up_to_date", isUpToDate);
        }
    }
}

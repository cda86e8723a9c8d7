/*
 * Process-wide entry point for the app upgrade flow, created lazily with double-checked locking.
 * Its constructor takes the shared UpgradeConfigHolder, creating it under a lock on that class if
 * absent; the context passed in is not stored. init then attaches an UpgradeState once: it keeps
 * the state's UpgradeView, hands an AppUpgradeImpl the state's matcher and installer, and turns on
 * progress display.
 */
package com.valdanor.pinduoduo.upgrade;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.valdanor.app_upgrade.AppUpgradeImpl;
import com.valdanor.app_upgrade.UpgradeView;
import com.valdanor.pinduoduo.upgrade.listener.UpgradeStateListener;
import com.valdanor.pinduoduo.upgrade.config.UpgradeConfigHolder;

public class UpgradeManager {
    @Nullable
    public UpgradeStateListener updateListener;
    public @Nullable UpgradeView upgradeInfo;
    public boolean initialized;
    public UpgradeConfigHolder configHolder;

    /**
     * volatile so the unlocked null check in getInstance never sees a partly constructed manager.
     */
    public static volatile UpgradeManager instance;
    public UpgradeState state;

    public UpgradeManager(Context context) {
        UpgradeConfigHolder holder;
        // Locking the holder class ensures concurrent callers on this path create at most one
        // UpgradeConfigHolder.
        synchronized (UpgradeConfigHolder.class) {
            if (UpgradeConfigHolder.instance == null) {
                UpgradeConfigHolder.instance = new UpgradeConfigHolder();
            }
            holder = UpgradeConfigHolder.instance;
        }
        configHolder = holder;
    }

    public static UpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    // Any non-Application context is replaced by its application context. A null
                    // context throws NullPointerException here.
                    instance = new UpgradeManager(!(context instanceof Application) ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * Takes the upgrade flow of the state, gives it the state's listener and installer, and lets
     * it check the last install and the download in progress. A second call changes nothing.
     */
    public synchronized void init(UpgradeState state) {
        // Together with the synchronized modifier, this guard means only the first call's state
        // takes effect.
        if (initialized) {
            return;
        }
        this.state = state;
        this.upgradeInfo = state.upgradeInfo;
        // A null upgradeInfo fails both checks, so init still records the state and marks itself
        // initialized.
        if (upgradeInfo instanceof AppUpgradeImpl) {
            ((AppUpgradeImpl) upgradeInfo).setUpgradeListener(state.matcher);
            ((AppUpgradeImpl) upgradeInfo).setInstaller(state.installer);
        }
        if (upgradeInfo != null) {
            upgradeInfo.setShowProgress(true);
        }
        initialized = true;
    }
}

package com.valdanor.pinduoduo.upgrade;

import com.valdanor.app_upgrade.UpgradeView;
import com.valdanor.pinduoduo.upgrade.listener.UpgradeStateListener;

import com.valdanor.app_upgrade.ApkInstallHandler;
import com.valdanor.app_upgrade.UpgradeMatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Listeners are keyed by an integer id; a second put with the same id replaces the earlier
 * listener.
 */
public final class UpgradeState {
    public UpgradeView upgradeInfo;
    public Map<Integer, UpgradeStateListener> listeners = new HashMap<>();

    /**
     * The upgrade flow, the listener that may take over its events, and the installer of the
     * downloaded package.
     */
    public final UpgradeMatcher matcher;
    public final ApkInstallHandler installer;

    public UpgradeState(UpgradeView upgradeInfo, UpgradeMatcher matcher, ApkInstallHandler installer) {
        this.upgradeInfo = upgradeInfo;
        this.matcher = matcher;
        this.installer = installer;
    }
}

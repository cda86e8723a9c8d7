package com.valdanor.pinduoduo.upgrade;

import com.valdanor.app_upgrade.UpgradeView;
import com.valdanor.pinduoduo.upgrade.listener.UpgradeStateListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Listeners are keyed by an integer id; a second put with the same id replaces the earlier
 * listener.
 */
public final class UpgradeState {
    public UpgradeView upgradeInfo;
    public Map<Integer, UpgradeStateListener> listeners = new HashMap<>();
}

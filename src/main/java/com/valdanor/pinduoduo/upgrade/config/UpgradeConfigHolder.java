/*
 * Wraps the preferences store holding upgrade settings. UpgradeManager fills the static instance
 * lazily under a lock on this class.
 */
package com.valdanor.pinduoduo.upgrade.config;

import prefs.PrefsManager;
import prefs.PrefsProvider.Prefs;

public class UpgradeConfigHolder {
    public final Prefs config;

    public static UpgradeConfigHolder instance;

    public UpgradeConfigHolder() {
        config = PrefsManager.getInstance().getPrefs("pdd_volantis_upgrade_conf", true);
    }
}

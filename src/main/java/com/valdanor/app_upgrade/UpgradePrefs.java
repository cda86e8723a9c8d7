package com.valdanor.app_upgrade;

import prefs.PrefsProvider.Prefs;

/**
 * The upgrade module's settings; the same store DownloadIdStore reads.
 */
public class UpgradePrefs {

    private static volatile UpgradePrefs instance;

    /**
     * Shares DownloadIdStore's store rather than opening its own, so both see the same keys.
     */
    public final Prefs store = DownloadIdStore.getInstance().prefs;

    /**
     * Double-checked locking; volatile makes the built instance visible to other threads.
     */
    public static UpgradePrefs getInstance() {
        if (instance == null) {
            synchronized (UpgradePrefs.class) {
                if (instance == null) {
                    instance = new UpgradePrefs();
                }
            }
        }
        return instance;
    }
}

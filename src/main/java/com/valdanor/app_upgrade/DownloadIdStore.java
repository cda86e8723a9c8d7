/*
 * Process-wide holder of the upgrade preferences, created lazily with double-checked locking, that
 * exposes the saved download id.
 */
package com.valdanor.app_upgrade;

import prefs.PrefsManager;
import prefs.PrefsProvider.Prefs;

public class DownloadIdStore {
    public Prefs prefs = PrefsManager.getInstance().getPrefs("pdd_volantis_upgrade_conf", true);
    public static DownloadIdStore instance;

    public static DownloadIdStore getInstance() {
        if (instance == null) {
            synchronized (DownloadIdStore.class) {
                if (instance == null) {
                    instance = new DownloadIdStore();
                }
            }
        }
        return instance;
    }

    public String getDownloadId() {
        // Returns null when no id has been saved yet.
        return prefs.getString("app_download_id", null);
    }
}

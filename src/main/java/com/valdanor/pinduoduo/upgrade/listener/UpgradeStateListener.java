package com.valdanor.pinduoduo.upgrade.listener;

/**
 * Registered on the upgrade state under an id; the state keeps it for the owner of that id.
 */
public interface UpgradeStateListener {
    /** The app came to the front (true) or went to the background (false). */
    void onInstallStateChanged(boolean isFront);
}

package com.valdanor.pinduoduo.upgrade.listener;

/**
 * Registered on the upgrade state under an id; the state keeps it for the owner of that id.
 */
public interface UpgradeStateListener {
}

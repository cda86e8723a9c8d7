/*
 * Decides whether an upgrade condition holds for a gap count, optional upgrade info and optional
 * report extras.
 */
package com.valdanor.app_upgrade;

import androidx.annotation.Nullable;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;

import java.util.Map;

public interface UpgradeMatcher {
    boolean matchCondition(int gaps, @Nullable AppUpgradeInfo upgradeInfo, @Nullable Map<String, String> extReport);
}

/*
 * UI contract for the upgrade dialog: show it through an activity reference or directly in an
 * activity, toggle progress and forced mode, dismiss it, and report extras.
 */
package com.valdanor.app_upgrade;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface UpgradeView {
    void showUpgradeDialog(@NonNull ActivityRef activityRef, @Nullable Map<String, String> otherInfo);

    void setShowProgress(boolean showProgress);

    void setForceUpgrade(boolean force);

    void dismissDialog();

    boolean tryShowInActivity(@NonNull Activity activity, @Nullable Map<String, String> otherInfo);

    void reportExtra(@Nullable Map<String, Object> map);
}

/*
 * Connects config updates to reporting. When the report config key changes, it reloads
 * ReportConfig and then asks the observer to reapply its strategy. The reload comes first so the
 * observer reads the new values. Other keys are ignored.
 */
package com.valdanor.pinduoduo.report.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class ConfigChangeListener implements config.api.ConfigChangeListener {
    public final ReportConfig manager;
    public final ReportConfig.ConfigObserver observer;
    public ConfigChangeListener(ReportConfig manager, ReportConfig.ConfigObserver observer) {
        this.manager = manager;
        this.observer = observer;
    }
    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String value) {
        if (TextUtils.equals(key, ReportConfig.KEY_REPORT_CONFIG)) {
            manager.loadConfig();
            observer.applyStrategy();
        }
    }
}

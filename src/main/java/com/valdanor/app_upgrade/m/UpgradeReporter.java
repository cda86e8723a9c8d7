package com.valdanor.app_upgrade.m;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.core.log.Logger;

import app.core.module.download.DownloadHelper;

/**
 * Reports the steps of an upgrade to the upgrade server; a null upgrade is not reported.
 */
public class UpgradeReporter {

    private static final String TAG = "Upgrade.UpgradeReporter";

    private static volatile UpgradeReporter instance;

    public final Context context;

    private UpgradeReporter(Context context) {
        this.context = context;
    }

    public static UpgradeReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeReporter.class) {
                if (instance == null) {
                    // The application context is kept so the singleton holds no activity. The
                    // first caller's context wins, and later contexts are ignored.
                    instance = new UpgradeReporter(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public void report(@NonNull ReportAction action, @Nullable AppUpgradeInfo info) {
        // Every report needs the upgrade's build and version numbers, so nothing is sent without
        // one.
        if (info == null) {
            return;
        }
        Logger.i(TAG, "report %s, buildNo:%d", action.name(), info.buildNo);
        AppUpgradeHttpClient.getInstance().report(action, info);
    }

    /**
     * Logs how a package downloaded by the system download service ended.
     */
    public void reportDownloadResult(boolean success, @Nullable AppUpgradeInfo info,
                                     @NonNull DownloadHelper.DownloadRecord record) {
        // Only logs; nothing is sent to the upgrade server for this result.
        Logger.i(TAG, "system download of %s %s, status:%d", info == null ? null : info.version,
                success ? "succeeded" : "failed", record.status);
    }
}

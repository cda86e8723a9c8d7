/*
 * Finishes a download on a worker thread after UpgradeDownloadCallback hands it over. It parses
 * the upgrade info from the response and judges success. Unless the download is silent, it shows a
 * completion or failure notification. It then reports the outcome and passes it to the
 * AppUpgradeImpl singleton. Reporting and handoff happen in that order, and only after parsing
 * succeeds.
 */
package com.valdanor.app_upgrade;

import android.support.v4.media.session.PlaybackStateCompatApi21;

import app.download.iris.DownloadResponse;
import com.google.gson.Gson;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.app_upgrade.m.UpgradeReporter;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.upgrade.task.IrisDownloadTypes;

import java.io.File;

public class DownloadCompleteTask implements Runnable {
    public final UpgradeDownloadCallback callback;
    public final DownloadResponse downloadInfo;

    public DownloadCompleteTask(UpgradeDownloadCallback callback, DownloadResponse downloadInfo) {
        this.callback = callback;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        try {
            Gson g = (Foundation.instance().resourceSupplier().gsonWith(Functions.identity()).get());
            AppUpgradeInfo appUpgradeInfo = g.fromJson(downloadInfo.appData, AppUpgradeInfo.class);
            // A null parse result ends the task with no notification, report or handoff.
            if (appUpgradeInfo == null) {
                return;
            }
            // new File throws NullPointerException on a null fileSavePath, and the catch below
            // then logs and drops the result.
            final File file = new File(downloadInfo.fileSavePath);
            // status 8: the download has finished
            final boolean success = downloadInfo.status == 8
                    && file.exists()
                    && file.isFile();
            // Success needs all three checks: a status-8 response whose file is missing or is a
            // directory still counts as failure.
            if (success) {
                Logger.i("Upgrade.AppIrisDownloadCallback",
                        "AppIrisDownloadCallback, isSilence: %s, success: %s",
                        callback.silence,
                        downloadInfo);
                if (callback.silence) {
                    // 静默下载不弹窗
                } else {
                    // Reuses the callback's notificationId, so this replaces the progress
                    // notification posted by onProgress.
                    IrisNotificationHelper.getInstance()
                            .showDownloadComplete(callback.title, callback.notificationId);
                }
            } else {
                Logger.i("Upgrade.AppIrisDownloadCallback",
                        "AppIrisDownloadCallback, isSilence: %s, fail: %s",
                        callback.silence,
                        downloadInfo);
                if (callback.silence) {
                    // 静默下载不弹窗
                } else {
                    IrisNotificationHelper.getInstance()
                            .showDownloadFailed(callback.title,
                                    callback.notificationId,
                                    callback.context.getResources().getString(R.string.upgrade_notification_download_failed));
                }
            }
            // Both reporters receive DownloadOk or DownloadFail from the same success flag, before
            // the result is handed on.
            UpgradeReporter.getInstance(callback.context)
                    .report(success ? ReportAction.DownloadOk : ReportAction.DownloadFail, appUpgradeInfo);
            PlaybackStateCompatApi21.reportDownloadEvent(success ? ReportAction.DownloadOk : ReportAction.DownloadFail, appUpgradeInfo);
            IrisDownloadTypes.TaskInfo2 taskInfo = new IrisDownloadTypes.TaskInfo2(downloadInfo.id,
                    downloadInfo.fileSavePath, downloadInfo.totalSize, success);
            // Fetched through getInstance with the callback's context rather than from a stored
            // reference.
            AppUpgradeImpl.getInstance(callback.context).handleDownloadComplete(success, appUpgradeInfo, taskInfo);
        } catch (Exception e) {
            // Any exception, including a Gson parse error, stops the task here; nothing after the
            // failing step runs, and nothing is rethrown to the executor.
            Logger.e("Upgrade.AppIrisDownloadCallback", "AppIrisDownloadCallback error: " + downloadInfo, e);
        }
    }
}

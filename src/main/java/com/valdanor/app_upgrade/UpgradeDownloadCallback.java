/*
 * Receives progress and completion events for one upgrade download. Each instance takes its own
 * notificationId, and onProgress updates a progress notification under that id unless the download
 * is silent. onCompleted hands the response to a DownloadCompleteTask on the Upgrade pool, which
 * then replaces the same notification with the result.
 */
package com.valdanor.app_upgrade;

import android.app.PddActivityThread;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.download.iris.DownloadResponse;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.atomic.AtomicInteger;

public class UpgradeDownloadCallback implements DownloadCallback {
    /**
     * Starts at 10000 and is incremented before use, so the first callback gets 10001 and no two
     * instances in a process share an id.
     */
    public static final AtomicInteger idGenerator = new AtomicInteger(10000);

    public Context context;
    public boolean silence;
    public String title;
    public int notificationId;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param silence 是否静默下载
     * @param title   通知标题
     */
    public UpgradeDownloadCallback(Context context, boolean silence, String title) {
        this.context = context;
        this.silence = silence;
        this.title = title;
        this.notificationId = idGenerator.incrementAndGet();
    }

    @Override
    public void onCompleted(@Nullable Object result) {
        DownloadResponse downloadInfo = (DownloadResponse) result;
        // A null result is ignored: no notification, report or handoff happens.
        if (downloadInfo == null) {
            return;
        }
        // Parsing, file checks and reporting run on the reserved Upgrade pool rather than on the
        // thread delivering the callback.
        ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.Upgrade,
                "AppIrisDownloadCallback#onCompleted",
                new DownloadCompleteTask(this, downloadInfo));
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        Logger.i("Upgrade.AppIrisDownloadCallback",
                "AppIrisDownloadCallback, isSilence: %s, onProgress, %s/%s",
                silence,
                currentBytes,
                totalBytes);

        if (silence) {
            // 静默下载不弹窗
        } else {
            IrisNotificationHelper helper = IrisNotificationHelper.getInstance();
            String title = this.title;
            int notificationId = this.notificationId;
            // When the helper is not ready, this update is skipped after retrying init; a later
            // progress call may succeed.
            if (!helper.ready.get()) {
                Logger.i("Upgrade.IrisNotification", "notification not ready, try to init again.");
                helper.initNotification();
            } else {
                // Percent rounded up to one decimal: 1234 of 5000 bytes gives 24.68, times 10 is
                // 246.8, the ceiling is 247, and divided by 10 that is 24.7, shown as "24.7%".
                double progress = Math.ceil((float) currentBytes / totalBytes * 100 * 10) / 10;
                String progressStr = "" + progress + "%";
                // Uses the same channel id as IrisNotificationHelper, with a determinate progress
                // bar.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        PddActivityThread.getApplication(), "IrisNotification")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(title)
                        .setContentText(progressStr)
                        .setPriority(notificationId)
                        .setProgress((int) totalBytes, (int) currentBytes, false);
                IrisNotificationHelper.notificationManager.notify(notificationId, builder.build());
            }
        }
    }
}

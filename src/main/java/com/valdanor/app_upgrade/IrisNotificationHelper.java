/*
 * Posts download-complete and download-failed notifications on one shared channel. The lazily
 * created singleton runs initNotification in its constructor. That call fetches the system
 * NotificationManager into a static field, creates the channel on Android 8.0 and later, and only
 * then sets ready. Both show methods, and UpgradeDownloadCallback.onProgress, check ready first;
 * when it is false they retry initNotification and drop that notification. Posts are keyed by the
 * caller's notificationId, so a later post with the same id replaces the earlier one.
 */
package com.valdanor.app_upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PddActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.notification.OreoChannelCreator;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.util.concurrent.atomic.AtomicBoolean;

public class IrisNotificationHelper {
    private static final String CHANNEL_ID = "IrisNotification";

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * helper.
     */
    public static volatile IrisNotificationHelper instance;
    /**
     * Static and set only by initNotification; UpgradeDownloadCallback reads it directly after
     * checking ready.
     */
    public static NotificationManager notificationManager;

    /**
     * Becomes true only after the manager is obtained and, on Android 8.0 and later, the channel
     * is created; it is never reset to false.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public IrisNotificationHelper() {
        initNotification();
    }

    @NonNull
    public static IrisNotificationHelper getInstance() {
        if (instance == null) {
            synchronized (IrisNotificationHelper.class) {
                if (instance == null) {
                    instance = new IrisNotificationHelper();
                }
            }
        }
        return instance;
    }

    public void showDownloadComplete(@NonNull String title, int notificationId) {
        if (!ready.get()) {
            Logger.i("Upgrade.IrisNotification", "notification not ready, try to init again.");
            initNotification();
            return;
        }
        Intent intent = new Intent("iris_notification");
        PendingIntent contentIntent = null;
        // Android 12 and later require an explicit mutability flag on PendingIntent, so
        // FLAG_IMMUTABLE is added there; notificationId as the request code gives each download
        // its own PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getBroadcast(PddActivityThread.getApplication(), notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getBroadcast(PddActivityThread.getApplication(), notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                PddActivityThread.getApplication(), CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText("下载完成")
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Not ongoing and auto-cancel: tapping sends the iris_notification broadcast and removes
        // the notification.
        notificationManager.notify(notificationId, builder.build());
    }

    public void showDownloadFailed(@NonNull String title, int notificationId, @NonNull String errorMessage) {
        if (!ready.get()) {
            Logger.i("Upgrade.IrisNotification", "notification not ready, try to init again.");
            initNotification();
            return;
        }
        Intent intent = new Intent("iris_notification");
        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getBroadcast(PddActivityThread.getApplication(), notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getBroadcast(PddActivityThread.getApplication(), notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                PddActivityThread.getApplication(), CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(errorMessage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * synchronized so concurrent callers cannot both create the channel; the early ready check
     * makes repeat calls cheap.
     */
    public final synchronized void initNotification() {
        if (ready.get()) {
            Logger.i("Upgrade.IrisNotification", "Notification is ready, do not need init again.");
            return;
        }
        notificationManager = (NotificationManager) SensitiveApi.getSystemService(
                PddActivityThread.getApplication(), "notification");
        // Returns without setting ready, so the next show call tries again.
        if (notificationManager == null) {
            return;
        }

        // Channels exist only from Android 8.0 (API 26); below that the manager alone is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ready.set(true);
            return;
        }
        if (CommandCommands.channelCreator == null) {
            CommandCommands.channelCreator = new OreoChannelCreator(null);
        }
        // When the shared creator refuses, ready stays false, and every later notification attempt
        // retries init and is skipped.
        if (!CommandCommands.channelCreator.canCreateChannel(notificationManager)) return;
        // Default importance with vibration and sound turned off keeps these notifications silent.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "其他", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(false);
        channel.setSound(null, null);
        if (CommandCommands.channelCreator == null) {
            CommandCommands.channelCreator = new OreoChannelCreator(null);
        }
        CommandCommands.channelCreator.createChannel(notificationManager, channel, "com.valdanor.app_upgrade.IrisNotification");
        ready.set(true);
    }
}

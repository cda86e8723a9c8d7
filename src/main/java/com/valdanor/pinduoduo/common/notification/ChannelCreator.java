/*
 * Contract for checking whether a notification channel may be created and then registering it with
 * the system NotificationManager. Callers are meant to ask canCreateChannel first; createChannel
 * takes a NotificationChannel, which exists only from Android 8.0 (API 26), hence its RequiresApi
 * guard.
 */
package com.valdanor.pinduoduo.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public interface ChannelCreator {

    /**
     * 判断是否能创建Channel
     *
     * @return 可以返回true,否则返回false
     */
    boolean canCreateChannel(@NonNull NotificationManager notificationManager);

    /**
     * 创建Channel
     *
     * @param notificationManager  {@link NotificationManager}
     * @param channelConfig        {@link NotificationChannel}
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void createChannel(@NonNull NotificationManager notificationManager,
                       @NonNull NotificationChannel channelConfig,
                       String notificationBadge);
}

/*
 * Registers a prebuilt NotificationChannel directly with the NotificationManager; the
 * ChannelConfig passed to the constructor and the badge argument are not used. Callers must check
 * for API 26 or later before calling createChannel.
 */
package com.valdanor.pinduoduo.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class OreoChannelCreator implements ChannelCreator {

    public OreoChannelCreator(ChannelConfig config) {
    }

    @Override
    public boolean canCreateChannel(@NonNull NotificationManager notificationManager) {
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel(@NonNull NotificationManager notificationManager, @NonNull NotificationChannel channelConfig, String notificationBadge) {
        notificationManager.createNotificationChannel(channelConfig);
    }
}

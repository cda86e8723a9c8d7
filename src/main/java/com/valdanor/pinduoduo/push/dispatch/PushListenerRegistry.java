package com.valdanor.pinduoduo.push.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;

import app.core.module.push.event.dispatch.CoroutineUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the push event listeners of this process and hands each push event broadcast to them (see
 * DefaultPushEventObserver for which event reaches which method).
 */
public class PushListenerRegistry {
    private static final String TAG = "PushListenerRegistry";
    private static final List<DefaultPushEventObserver> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    /** The first listener starts the receiving of push events in this process. */
    public static synchronized void addListener(DefaultPushEventObserver listener) {
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dispatch(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter(CoroutineUtils.ACTION_PUSH_EVENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CommandCommands.application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders holding this app's signature permission (this app) reach it.
                CommandCommands.application.registerReceiver(receiver, filter,
                        CommandCommands.application.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    /** The extra under the key, "" when missing. */
    private static String extra(Intent intent, ReceiverKey key) {
        String value = intent.getStringExtra(key.name());
        return value != null ? value : "";
    }

    static void dispatch(Context context, Intent intent) {
        UnifyPushEventType event;
        ChannelType channel;
        try {
            event = UnifyPushEventType.valueOf(intent.getStringExtra(CoroutineUtils.EXTRA_EVENT));
            channel = ChannelType.valueOf(intent.getStringExtra(CoroutineUtils.EXTRA_CHANNEL));
        } catch (RuntimeException e) {
            Logger.e(TAG, "bad push event:%s", intent);
            return;
        }
        String content = extra(intent, ReceiverKey.Content);
        Logger.i(TAG, "push event %s from %s", event, channel);
        for (DefaultPushEventObserver listener : listeners) {
            switch (event) {
                case OnRegisterSuccess:
                    listener.onTagChanged(context, channel, extra(intent, ReceiverKey.Token));
                    break;
                case OnRegisterFailure:
                    listener.onCommandFailed(context, channel, intent.getIntExtra(ReceiverKey.ErrorCode.name(), -1),
                            extra(intent, ReceiverKey.ErrorMessage));
                    break;
                case OnMessageReceived:
                    listener.onRegistered(context, channel, content);
                    break;
                case OnNotificationClicked:
                    listener.onAliasChanged(context, channel, content);
                    break;
                default:
                    break;
            }
        }
    }
}

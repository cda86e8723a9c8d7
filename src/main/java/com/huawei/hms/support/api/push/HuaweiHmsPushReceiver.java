/*
 * Receives Huawei push callbacks and turns each one into an Intent, built and sent through
 * CoroutineUtils and tagged with ChannelType.HUAWEI. Payloads become OnMessageReceived,
 * notification taps become OnNotificationClicked, and tokens become OnRegisterSuccess. Every
 * override still passes control to the PushReceiver base, so its own handling runs after or before
 * the forwarding here. Tokens are also cached in ChannelTokenStore, and all instances share one
 * static executor.
 */
package com.huawei.hms.support.api.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdanor.pinduoduo.logger.Log;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.core.module.push.event.dispatch.CoroutineUtils;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HuaweiHmsPushReceiver extends PushReceiver {
    public static final String TAG = "HuaweiHmsPushReceiver";

    public HuaweiHmsPushReceiver() {
        super();
        // The executor is built only when the static field is still null, so later instances reuse
        // it. With one core and one maximum thread plus an unbounded queue, submitted work runs
        // one task at a time in order and is never rejected for capacity.
        if (sExecutor == null) {
            sExecutor = new ThreadPoolExecutor(1, 1,
                    60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>());//无界队列
        }
        // hand the shared single-thread executor to the base receiver
        a_4 = sExecutor;
        Log.c(TAG, "HuaweiHmsPushReceiver init");
    }

    public static ThreadPoolExecutor sExecutor;

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload bytes are decoded as UTF-8; if that decoding throws, nothing is
            // dispatched, but the base handler below still runs and its result is returned.
            String content = new String(msg, "UTF-8");
            Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnMessageReceived, ChannelType.HUAWEI);
            CoroutineUtils.putExtra(intent, ReceiverKey.Content, content);
            CoroutineUtils.send(intent, context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.c(TAG, "onEvent event=%s,extra=%s", event == null ? "" : event.name(), extras);
        // Only a notification being opened or one of its buttons being clicked is forwarded; any
        // other event is just logged and passed to the base handler.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            String content = extras.getString("pushMsg");
            int notifyId = extras.getInt("pushNotifyId", 0);
            Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnNotificationClicked, ChannelType.HUAWEI);
            CoroutineUtils.putExtra(intent, ReceiverKey.Content, content);
            CoroutineUtils.send(intent, context);
            // A missing pushNotifyId reads as the default 0, which skips the cancel, so the shade
            // is cleared only when a real id came with the extras.
            if (notifyId != 0) {
                //取消通知栏
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

        }
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // A null token is stored and sent as an empty string, so the cached entry and the Token
        // extra are never null.
        if (token == null) {
            token = "";
        }
        ChannelTokenStore.tokens.put(ChannelType.HUAWEI, token);
        Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterSuccess, ChannelType.HUAWEI);
        CoroutineUtils.putExtra(intent, ReceiverKey.Token, token);
        CoroutineUtils.send(intent, context);
    }
}

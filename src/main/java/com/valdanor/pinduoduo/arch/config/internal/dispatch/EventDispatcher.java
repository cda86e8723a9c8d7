/*
 * Runs EventConsumer callbacks against a shared ListenerManager by sending each one as a
 * Parcelable extra in a broadcast and unpacking it in a receiver. The constructor fixes the action
 * name and schedules receiver registration on a thread pool; sendEvent broadcasts a consumer, and
 * EventReceiver hands the manager to it.
 */
package com.valdanor.pinduoduo.arch.config.internal.dispatch;

import android.app.Application;
import android.app.PddActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.apollo.dispatch.EventReceiverRegistrar;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

/**
 * 事件分发器。通过广播将Consumer分发给配置管理对象执行。
 */
public class EventDispatcher {
    /**
     * 需要分发的目标对象。
     */
    public final ListenerManager configManager;

    /**
     * 广播的action：包名 + ".remote_config"
     */
    public final String eventAction;

    public EventDispatcher(ListenerManager configManager, Application application) {
        this.configManager = configManager;
        // 注册监听
        eventAction = application.getPackageName() + ".remote_config";
        // Registration is handed to a task on the BS pool instead of done inline, and the task
        // gets this dispatcher so it can reach the receiver and action.
        ThreadPoolDelegate.InstanceHolder.INSTANCE
                .execute(ThreadBiz.BS, "RemoteConfig#registerReceiver",
                        new EventReceiverRegistrar(this));
    }

    public void sendEvent(EventConsumer consumer) {
        // setPackage limits delivery to the current package, and the consumer must survive
        // parcelling because it travels as an intent extra.
        PapmUtils.sendBroadcastSafely(new Intent().setAction(eventAction)
                .setPackage(PddActivityThread.currentPackageName())
                .putExtra("extra:event_consumer", consumer));
    }

    /**
     * 所有消息的消费者。
     */
    @SuppressWarnings("squid:S2094")
    public interface EventConsumer extends Consumer<Object>, Parcelable {
    }


    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    // An exception from unparcelling or from the consumer is dropped here, so one
                    // bad event ends only its own delivery.
                    EventConsumer eventConsumer = intent.getParcelableExtra("extra:event_consumer");
                    if (eventConsumer != null) {
                        // EventReceiver is an inner class, so it reads configManager from the
                        // dispatcher that created it.
                        eventConsumer.accept(configManager);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}

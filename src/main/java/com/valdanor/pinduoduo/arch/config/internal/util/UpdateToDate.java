/*
 * Tracks, per config type string, whether that type of remote config is up to date, and keeps the
 * flag in step across processes of the app through broadcasts. getInstance gives out one shared
 * instance per type; setUpdated changes its flag and broadcasts only on a real change;
 * registerBroadcast installs a receiver that copies flags sent by other processes into the local
 * instances without broadcasting again.
 */
package com.valdanor.pinduoduo.arch.config.internal.util;

import android.app.PddActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateToDate {
    /**
     * 区分配置的类型。
     */
    public @interface Type {
    }

    /**
     * A concurrent map read outside the lock; writes happen only under the lock for the type
     * string.
     */
    public static final Map<String, UpdateToDate> instances = new ConcurrentHashMap<>();

    /**
     * Double-checked lookup: the lock-free get serves the common case, and locking on the interned
     * string makes callers with equal type text share one lock, so one instance is created per
     * type. A null type throws, since ConcurrentHashMap rejects null keys.
     */
    public static UpdateToDate getInstance(@Type String type) {
        UpdateToDate result = instances.get(type);
        if (result != null) {
            return result;
        }
        //noinspection StringOperationCanBeSimplified
        synchronized (type.intern()) {
            result = instances.get(type);
            if (result == null) {
                result = new UpdateToDate(type);
                instances.put(type, result);
            }
            return result;
        }
    }

    public boolean isUpdated() {
        synchronized (updated) {
            return updated.get();
        }
    }

    public void setUpdated(boolean update) {
        synchronized (updated) {
            // compareAndSet(!update, update) succeeds only when the value changes: with the flag
            // false, setUpdated(true) swaps it and broadcasts, while a second setUpdated(true)
            // fails the swap and sends nothing.
            if (updated.compareAndSet(!update, update)) {
                broadcastUpdate();
            }
        }
    }

    public final AtomicBoolean updated = new AtomicBoolean(false);

    public @Type
    String type;

    public UpdateToDate(@Type String type) {
        this.type = type;
    }

    public final void broadcastUpdate() {
        // Receivers tell the sender apart by the process name extra and pick the instance by
        // config_type.
        final String action = PddActivityThread.currentPackageName() + ".remote_config_updated";
        final Intent intent = new Intent();
        intent.putExtra("send_broadcast_process_name", PddActivityThread.currentProcessName());
        intent.putExtra("updateStatus", updated.get());
        intent.putExtra("config_type", type);
        PapmUtils.sendBroadcastSafely(intent.setAction(action).setPackage(PddActivityThread.currentPackageName()));
    }

    public static void registerBroadcast() {
        // 监听其他进程发出的配置更新广播
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(PddActivityThread.currentPackageName() + ".remote_config_updated");
        PapmUtils.registerReceiverSafely(new BroadcastReceiver() {
            @Override
            public void onReceive(Context contexts, final Intent intent) {
                ThreadPoolDelegate.InstanceHolder.INSTANCE
                        .execute(ThreadBiz.BS, "RemoteConfig#receiveUpdatedBroadcase",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String processName = intent.getStringExtra("send_broadcast_process_name");
                                        // Broadcasts from this same process are skipped, since its
                                        // own instance already holds the value it sent.
                                        if (!TextUtils.equals(processName, PddActivityThread.currentProcessName())) {
                                            boolean update = intent.getBooleanExtra("updateStatus", false);
                                            @UpdateToDate.Type
                                            String type = intent.getStringExtra("config_type");
                                            Logger.i("Apollo.UpdateToDate", "process is " + processName + ", type is " + type + ", update: " + update);
                                            // Checked before getInstance, which would throw on a
                                            // null key.
                                            if (type == null) {
                                                return;
                                            }
                                            // The flag is set directly instead of through
                                            // setUpdated, so the change is not broadcast back and
                                            // processes do not echo each other's updates.
                                            UpdateToDate.getInstance(type).updated.compareAndSet(!update, update);
                                            return;
                                        }
                                        Logger.w("Apollo.UpdateToDate", "registerBroadcast processName equal");
                                    }
                                });
            }
        }, localIntentFilter);
    }
}

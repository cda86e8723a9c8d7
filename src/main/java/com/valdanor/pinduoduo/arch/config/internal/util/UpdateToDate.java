package com.valdanor.pinduoduo.arch.config.internal.util;

import android.app.PddActivityThread;
import android.content.Intent;

import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateToDate {
    /**
     * 区分配置的类型。
     */
    public @interface Type {
    }

    /**
     * A plain HashMap read outside the lock; writes happen only under the lock for the type
     * string.
     */
    public static final Map<String, UpdateToDate> instances = new HashMap<>();

    /**
     * Double-checked creation keyed on the interned type string, so equal strings share one lock
     * and one instance per type.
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

    /**
     * The broadcast goes out only when the flag actually flips; setting the same value twice sends
     * nothing.
     */
    public void setUpdated(boolean update) {
        synchronized (updated) {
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

    /**
     * Carries the sending process name so receivers can skip broadcasts from their own process.
     */
    public final void broadcastUpdate() {
        final String action = PddActivityThread.currentPackageName() + ".remote_config_updated";
        final Intent intent = new Intent();
        intent.putExtra("send_broadcast_process_name", PddActivityThread.currentProcessName());
        intent.putExtra("updateStatus", updated.get());
        intent.putExtra("config_type", type);
        PapmUtils.sendBroadcastSafely(intent.setAction(action).setPackage(PddActivityThread.currentPackageName()));
    }
}

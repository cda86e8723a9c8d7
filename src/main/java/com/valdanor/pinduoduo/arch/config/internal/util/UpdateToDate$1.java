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

/**
 * Listens for the update broadcast from other processes and mirrors their flag locally without
 * rebroadcasting.
 */
public class UpdateToDate$1 implements Runnable {
    @Override
    public void run() {
        // 监听其他进程发出的配置更新广播
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(PddActivityThread.currentPackageName() + ".remote_config_updated");
        PapmUtils.registerReceiverSafely(new BroadcastReceiver() {
            @Override
            public void onReceive(Context contexts, final Intent intent) {
                // The work moves to a pool thread so onReceive returns quickly.
                ThreadPoolDelegate.Holder.INSTANCE
                        .delegate
                        .submit(ThreadBiz.BS, "RemoteConfig#receiveUpdatedBroadcase",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String processName = intent.getStringExtra("send_broadcast_process_name");
                                        // A broadcast from this process is ignored because
                                        // setUpdated already set the flag here.
                                        if (!TextUtils.equals(processName, PddActivityThread.currentProcessName())) {
                                            boolean update = intent.getBooleanExtra("updateStatus", false);
                                            @UpdateToDate.Type
                                            String type = intent.getStringExtra("config_type");
                                            Logger.i("Apollo.UpdateToDate", "process is " + processName + ", type is " + type + ", update: " + update);
                                            // Without a type there is no instance to update, and
                                            // getInstance would fail interning null.
                                            if (type == null) {
                                                return;
                                            }
                                            // Writes the flag directly instead of calling
                                            // setUpdated, which avoids rebroadcasting and an
                                            // endless loop between processes.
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

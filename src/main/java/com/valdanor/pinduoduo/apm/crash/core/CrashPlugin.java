package com.valdanor.pinduoduo.apm.crash.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;

/**
 * Receivers of the crash plugin.
 */
public class CrashPlugin {
    /**
     * When the device is online again, uploads the crash and ANR reports that could not be sent
     * before.
     */
    public static class NetworkReceiver extends BroadcastReceiver {
        public final CrashPluginHelper plugin;
        public final Context context;

        public NetworkReceiver(CrashPluginHelper plugin, Context context) {
            this.plugin = plugin;
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the context given at construction, not the one passed to onReceive.
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A null manager or no connected network means offline, so nothing is uploaded.
            if (info == null || !info.isConnected()) {
                return;
            }
            // The upload runs on the shared pool, off the thread that delivers the broadcast.
            PapmThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CrashPluginHelper.uploadCachedCrashAndAnrInfo(plugin, false);
                }
            });
        }
    }
}

/*
 * A started, non-bindable service that drives the DownloadScheduler singleton. Each start command
 * sets the process-wide started flag, and the first start of an instance adds stopRunnable to the
 * scheduler's callbacks. Every start then asks the scheduler to schedule an update. stopRunnable
 * calls stopSelf when run. onDestroy removes it, so the destroyed instance is no longer in that
 * collection.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vendor.lib.base.log.LogUtil;
import vendor.lib.module.download.core.DownloadScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends Service {
    /**
     * Static, so it is shared by all instances; this class sets it true on each start and never
     * resets it.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public DownloadScheduler downloadManager;
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadService.this.stopSelf();
        }
    };

    public DownloadService() {
        LogUtil.info("DownloadManager.DownloadServer", "Service is being initialized");
    }

    @Override
    public void onDestroy() {
        LogUtil.info("DownloadManager.DownloadServer", "Service is going to destroy");
        if (this.downloadManager != null) {
            DownloadScheduler scheduler = this.downloadManager;
            Runnable runnable = this.stopRunnable;
            // Locks the scheduler object, the same monitor used when adding, so changes to
            // callbacks are serialized.
            synchronized (scheduler) {
                scheduler.callbacks.remove(runnable);
            }
        }
        LogUtil.info("DownloadManager.DownloadServer", "Service is going to call super destroy");
        super.onDestroy();
        LogUtil.info("DownloadManager.DownloadServer", "Service is going to finish destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started.set(true);
        LogUtil.info("DownloadManager.DownloadServer", "Service onStart flags = " + flags + " startId = " + startId);
        // The default Service return value, normally START_STICKY, is passed through unchanged.
        int result = super.onStartCommand(intent, flags, startId);
        LogUtil.info("DownloadManager.DownloadServer", "Service onStart");
        LogUtil.info("DownloadManager.DownloadServer", "Service onStart result = " + result);
        // The callback is registered once per instance; later starts only request another update.
        if (this.downloadManager == null) {
            this.downloadManager = DownloadScheduler.getInstance(getApplicationContext());
            DownloadScheduler scheduler = this.downloadManager;
            Runnable runnable = this.stopRunnable;
            synchronized (scheduler) {
                scheduler.callbacks.add(runnable);
            }
        }
        this.downloadManager.scheduleUpdate();
        return result;
    }
}

/*
 * Writes a config map into ConfigKvMap's store and then tells readers the store is ready. Holding
 * the kvStoreReady monitor, it marks hasUpdated and calls saveAll. It then queues the listener's
 * saveBackup on the BS thread pool, installs a new ConfigSupplier, counts down kvStoreLatch and
 * sets kvStoreReady.
 */
package com.valdanor.pinduoduo.apollo.startup;

import android.os.SystemClock;

import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.Map;

/**
 * SaveToKv asynchronously
 */
public class SaveToKvTask implements Runnable {
    public final ConfigKvMap manager;
    /**
     * A raw Map, passed unchanged to saveAll.
     */
    public final Map data;
    /**
     * May be null, in which case no backup work is queued.
     */
    public final ConfigListener callback;

    public SaveToKvTask(ConfigKvMap manager, Map data, ConfigListener callback) {
        this.manager = manager;
        this.data = data;
        this.callback = callback;
    }

    /**
     * The new supplier is installed before the latch is counted down, so threads released by
     * kvStoreLatch read the new supplier.
     */
    @Override
    public void run() {
        //避免2个写入线程同时进入
        synchronized(manager.kvStoreReady) {
            //用于观察数据保存的耗时
            long mmkvStartTime = SystemClock.elapsedRealtime();

            // Sets hasUpdated to true only if it was false; repeated saves leave it true.
            manager.hasUpdated.compareAndSet(false, true);

            this.manager.saveAll(data, false, false);

            // 异步回调listener
            ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS, "asyncNewSaveToKv", new Runnable() {
                // Runs on a pool thread, so it may run before or after the supplier and latch
                // updates that follow in run.
                @Override
                public void run() {
                    // The callback is cast to ConfigBackupTask, so any other non-null ConfigListener
                    // passed in fails with ClassCastException on the pool thread, not here.
                    if (callback != null) {
                        ((ConfigBackupTask) callback).saveBackup();
                    }
                }
            });

            //记录MMKV写入耗时
            StartupUtils.logStartupCost("save_to_mmkv", mmkvStartTime);

            //赋予一个新的ConfigSupplier对象
            manager.kvStoreSupplier = new ConfigSupplier(this);
            //释放等待kvStoreLatch的线程
            manager.kvStoreLatch.countDown();
            //表示已成功将数据写入至MMKV
            manager.kvStoreReady.set(true);
        }
    }
}

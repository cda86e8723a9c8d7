package com.valdanor.pinduoduo.galerie.upload.config;

import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadExecutor;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

/**
 * Routes upload tasks to an executor and caps how many uploads run at once.
 */
public class GalerieThreadManager {

    public TaskQueue taskExecutor;
    public ThreadExecutor networkExecutor;
    /**
     * Guarded by lock.
     */
    public int runningCount = 0;
    public final Object lock = new Object();

    public static class Holder {
        public static final GalerieThreadManager INSTANCE = new GalerieThreadManager();
    }

    public void execute(String tag, Runnable runnable) {
        // The singleThreadpool flag picks the network executor. Otherwise the task goes to the
        // task queue under the given tag.
        if (UploadConfigManager.Holder.INSTANCE.singleThreadpool) {
            networkExecutor.execute2(ThreadBiz.Network, "GalerieThreadManager#executeUploadTask", runnable);
        } else {
            taskExecutor.post(tag, runnable);
        }
    }

    /**
     * Returns true and takes a slot only when fewer than two are held. A caller that gets false
     * must not call release.
     */
    public boolean tryAcquire() {
        synchronized (lock) {
            // at most two uploads run at the same time
            if (runningCount < 2) {
                runningCount++;
                return true;
            }
            return false;
        }
    }

    /**
     * Must be called exactly once for each successful tryAcquire. Nothing stops the count from
     * going below zero.
     */
    public void release() {
        synchronized (lock) {
            runningCount--;
        }
    }
}

package com.valdanor.pinduoduo.galerie.upload.config;

import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadExecutor;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

/**
 * Routes upload tasks to an executor and caps how many uploads run at once.
 */
public class GalerieThreadManager {

    /**
     * Set by GalerieService: the executor runs tasks in parallel, the scheduler queues them by
     * name.
     */
    public TaskQueue scheduler;
    public ThreadExecutor executor;
    /**
     * Guarded by lock.
     */
    public int runningCount = 0;
    public final Object lock = new Object();

    public static class Holder {
        public static final GalerieThreadManager INSTANCE = new GalerieThreadManager();
    }

    public void execute(String tag, Runnable runnable) {
        // The singleThreadpool flag picks the executor. Otherwise the task goes to the scheduler
        // under the given tag.
        if (UploadConfigManager.Holder.INSTANCE.singleThreadpool) {
            executor.execute(ThreadBiz.Network, "GalerieThreadManager#executeUploadTask", runnable);
        } else {
            scheduler.post(tag, runnable);
        }
    }

    /**
     * The workers of one parallel upload run side by side, so they always go to the executor.
     */
    public void executeParallelPartTask(Runnable task) {
        executor.execute(ThreadBiz.Network, "GalerieThreadManager#executeParallelPartTask", task);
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

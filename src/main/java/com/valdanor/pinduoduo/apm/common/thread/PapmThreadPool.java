package com.valdanor.pinduoduo.apm.common.thread;

import android.os.HandlerThread;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

/**
 * Threads of the performance monitor: a handler on the main thread, one worker thread whose tasks
 * run in order, and the shared pool for independent work.
 */
public class PapmThreadPool {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile PapmThreadPool instance;

    public final ThreadHandler mainHandler = ThreadPoolDelegate.Holder.INSTANCE.createMainHandler(ThreadBiz.Papm);
    /**
     * Volatile for the unlocked first check in getWorkerPool; it stays null until the first call.
     */
    public volatile ThreadHandler workerPool;

    public static PapmThreadPool getInstance() {
        if (instance == null) {
            synchronized (PapmThreadPool.class) {
                if (instance == null) {
                    instance = new PapmThreadPool();
                }
            }
        }
        return instance;
    }

    /** The worker thread, started on first use. */
    public ThreadHandler getWorkerPool() {
        if (workerPool == null) {
            synchronized (this) {
                // Checked again under the lock so that two racing callers start only one thread.
                if (workerPool == null) {
                    HandlerThread thread = ThreadPoolDelegate.Holder.INSTANCE.getSubHandlerThread(SubThreadBiz.PapmWorker, true);
                    workerPool = ThreadPoolDelegate.Holder.INSTANCE.createHandler(ThreadBiz.Papm, thread.getLooper(), true);
                }
            }
        }
        return workerPool;
    }

    /**
     * Tasks here may run in parallel and in any order; work that must stay in order belongs on
     * getWorkerPool.
     */
    public void execute(Runnable task) {
        ThreadPoolDelegate.Holder.INSTANCE.execute(ThreadBiz.Papm, "Papm#execute", task);
    }
}

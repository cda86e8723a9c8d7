/*
 * Runs compute tasks on a shared two-thread pool; I/O tasks are accepted but never run.
 */
package com.valdanor.pinduoduo.oaid.impl;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.oaid.interfaces.IThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolImpl implements IThreadPool {
    /**
     * Holds exactly two threads, and further tasks wait in the pool's unbounded queue; the task
     * name is not used.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);

    public ThreadPoolImpl() {
    }

    @Override
    public void computeTask(@NonNull String name, @NonNull Runnable runnable) {
        this.executor.submit(runnable);
    }

    @Override
    public void ioTask(@NonNull String name, @NonNull Runnable runnable) {
    }
}

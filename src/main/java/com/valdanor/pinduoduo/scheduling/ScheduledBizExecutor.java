/*
 * Runs tasks on a ScheduledThreadPoolExecutor that is created on first use, with eight core
 * threads named after the biz. submit and execute both schedule the task with zero delay, so tasks
 * wait in the executor's delay queue and start in submission order as threads free up. Idle
 * threads, core ones included, end after 60 seconds.
 */
package com.valdanor.pinduoduo.scheduling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 支持延迟的线程池
 */
public class ScheduledBizExecutor implements ThreadExecutor {

    @Nullable
    public ScheduledThreadPoolExecutor executor;

    @NonNull
    public final ThreadBiz biz;

    public ScheduledBizExecutor(@NonNull ThreadBiz biz) {
        this.biz = biz;
    }

    @NonNull
    @Override
    public Future<?> submit(@NonNull ThreadBiz threadBiz, @NonNull String method, @NonNull Runnable task) {
        return getExecutor().schedule(task, 0, TimeUnit.NANOSECONDS);
    }

    @Override
    public void execute(@NonNull ThreadBiz threadBiz, @NonNull String method, @NonNull Runnable task) {
        // Scheduling wraps the task, so an exception it throws is held in the discarded future
        // rather than reaching the thread's uncaught handler.
        getExecutor().schedule(task, 0, TimeUnit.NANOSECONDS);
    }

    private static final int POOL_SIZE = 8;

    @NonNull
    public synchronized ScheduledThreadPoolExecutor getExecutor() {
        ScheduledThreadPoolExecutor executor = this.executor;
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(POOL_SIZE, new ThreadFactory() {
                public final AtomicInteger counter = new AtomicInteger(0);

                @NonNull
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // Threads are named biz-name#default-1, -2 and so on, counting every thread
                    // this factory creates, including replacements after a timeout.
                    return new Thread(r, biz.name() + "#default-" + counter.incrementAndGet());
                }
            });
            // A ScheduledThreadPoolExecutor never grows past its core size, so core timeout is
            // what lets idle threads end; the keep-alive must be positive before
            // allowCoreThreadTimeOut is called.
            executor.setKeepAliveTime(60, TimeUnit.SECONDS);
            executor.allowCoreThreadTimeOut(true);
            this.executor = executor;
            return executor;
        }
        return executor;
    }

}

/*
 * Wraps a ThreadPoolExecutor that is created on first use, with sizes, keep-alive and queue fixed
 * at construction. Every post, submit and execute goes through getExecutor, which builds the
 * executor under the object lock and lets even core threads end after keepAliveSeconds idle. The
 * default queue is a PriorityBlockingQueue ordered by RunnableComparator, so queued tasks that
 * implement Comparable start in their compareTo order. Because that queue is unbounded, the pool
 * never grows past corePoolSize. With a bounded queue that is full while maxPoolSize threads are
 * busy, DiscardOldestPolicy drops the queue's head task and retries. clear drops queued tasks but
 * leaves running ones alone.
 */
package com.valdanor.pinduoduo.scheduling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * BizThreadPool is few wrapper for ThreadPoolExecutor
 * Have following feature:
 *  1.priority support
 *  2.support core-timeout
 *  */
public class BizThreadPool implements ThreadExecutor, TaskQueue {

    public long keepAliveSeconds = 60;

    public final BlockingQueue<Runnable> workQueue;

    public final int corePoolSize;

    public final int maxPoolSize;


    /**
     * Null until getExecutor first runs; clear reads it without the lock and does nothing while it
     * is null.
     */
    @Nullable
    public BizThreadPoolExecutor executor;

    /**
     * Initiation
     *
     * @param parent              Biz for parent threads
     * @param subBiz              Biz for current thread
     * @param corePoolSize        core size of {@link ThreadPoolExecutor#corePoolSize}
     * @param maxPoolSize         max size of {@link ThreadPoolExecutor#maximumPoolSize}
     */
    public BizThreadPool(@NonNull ThreadBiz parent,
                         @Nullable SubThreadBiz subBiz,
                         int corePoolSize,
                         int maxPoolSize) {
        // Capacity 11 only sizes the initial backing array; a PriorityBlockingQueue grows without
        // bound.
        this(parent, subBiz, corePoolSize, maxPoolSize, new PriorityBlockingQueue<Runnable>(11, RunnableComparator.INSTANCE));
    }

    public BizThreadPool(@NonNull ThreadBiz parent,
                         @Nullable SubThreadBiz subBiz,
                         int corePoolSize,
                         int maxPoolSize,
                         @NonNull BlockingQueue<Runnable> workQueue) {
        this(parent, subBiz, corePoolSize, maxPoolSize, 60, workQueue);
    }

    public BizThreadPool(@NonNull ThreadBiz parent,
                         @Nullable SubThreadBiz subBiz,
                         int corePoolSize,
                         int maxPoolSize,
                         long keepAliveSecond,
                         @NonNull BlockingQueue<Runnable> workQueue) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveSeconds = keepAliveSecond;
        this.workQueue = workQueue;
    }

    @Override
    public void post(@NonNull String subBiz, @NonNull Runnable task) {
        BizThreadPoolExecutor executor = getExecutor();
        executor.execute(task);
    }

    @NonNull
    @Override
    public Future<?> submit(@NonNull ThreadBiz parent, @NonNull String subBiz, @NonNull Runnable task) {
        BizThreadPoolExecutor executor = getExecutor();
        // submit wraps the task in a FutureTask, which is not Comparable, so RunnableComparator
        // ranks it equal to every other task; exceptions the task throws are held in the Future.
        return executor.submit(task);
    }

    @Override
    public void execute(@NonNull ThreadBiz parent, @NonNull String subBiz, @NonNull Runnable task) {
        BizThreadPoolExecutor executor = getExecutor();
        executor.execute(task);
    }

    @NonNull
    public final synchronized BizThreadPoolExecutor getExecutor() {
        if (this.executor == null) {
            // ThreadPoolExecutor throws IllegalArgumentException here if corePoolSize is negative,
            // maxPoolSize is not positive or is below corePoolSize, and allowCoreThreadTimeOut
            // below throws if keepAliveSeconds is not positive.
            this.executor = new BizThreadPoolExecutor(corePoolSize,
                    maxPoolSize,
                    keepAliveSeconds, TimeUnit.SECONDS,
                    workQueue,
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
            // allow core timeout here
            this.executor.allowCoreThreadTimeOut(true);
        }
        return this.executor;
    }

    @Override
    public void clear() {
        // Copying the field to a local keeps the null check and getQueue on the same reference.
        ThreadPoolExecutor executor = this.executor;
        if (executor != null) {
            BlockingQueue<Runnable> queue = executor.getQueue();
            if (queue != null) queue.clear();
        }
    }

    /**
     * Both hooks only call the superclass, so per-task work before or after each run can be added
     * here.
     */
    public static class BizThreadPoolExecutor extends ThreadPoolExecutor {

        public BizThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);

        }

        @Override
        public void afterExecute(@NonNull Runnable r, Throwable exc) {
            super.afterExecute(r, exc);
        }
    }

}

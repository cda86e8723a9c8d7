/*
 * A lazily created singleton that sends work to four targets: a delayed-task pool sized from the
 * CPU count, a single-thread scheduler, a lazily created single-thread executor, and a Handler on
 * the main looper. Callers get the instance through getInstance. Each exec method forwards its
 * Runnable as given, and the task name plays no part in dispatch.
 */
package com.android.meco.base.provider;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.util.StringHelper;

import meco.executor.DexOptimizerThreadFactory;
import meco.executor.SingleThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DefaultThreadExecutorProvider implements IThreadExecutorProvider {
    private static volatile DefaultThreadExecutorProvider instance;

    private Handler mainHandler;

    private Executor streamConsumer;

    private ScheduledExecutorService singleThreadScheduledExecutor;

    private ScheduledExecutorService scheduledExecutor;


    private DefaultThreadExecutorProvider() {
        initExecutors();
    }

    /**
     * The whole lookup runs under the class lock, so only the first caller constructs the instance
     * and every later caller receives that same one.
     */
    public static DefaultThreadExecutorProvider getInstance() {
        synchronized (DefaultThreadExecutorProvider.class) {
            if (instance == null) {
                synchronized (DefaultThreadExecutorProvider.class) {
                    if (instance == null) {
                        instance = new DefaultThreadExecutorProvider();
                    }
                }
            }

            return instance;
        }
    }

    private void initExecutors() {
        mainHandler = new Handler(Looper.getMainLooper());
        singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor(SingleThreadFactory.INSTANCE);

        // Pool size is half the processor count, capped at 4. For example, 8 processors give 4
        // threads, 6 give 3, and 16 are capped to 4.
        int cpuCount = Runtime.getRuntime().availableProcessors() >> 1;
        cpuCount = Math.min(cpuCount, 4);
        // Threads are named with a running counter, such as Meco#DefaultThreadExecutorProvider-0
        // and then -1, as the pool creates them.
        scheduledExecutor = Executors.newScheduledThreadPool(cpuCount, new ThreadFactory() {
            private int threadCount;

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, StringHelper.builderFrom("Meco#DefaultThreadExecutorProvider-").append(threadCount++).toString());
            }
        });
        // Core threads time out after 60 idle seconds, so the pool can shrink to no threads when
        // quiet. The instanceof check guards the cast.
        if (scheduledExecutor instanceof ScheduledThreadPoolExecutor) {
            ((ScheduledThreadPoolExecutor) scheduledExecutor).setKeepAliveTime(60, TimeUnit.SECONDS);
            ((ScheduledThreadPoolExecutor) scheduledExecutor).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Delay is in milliseconds, and the task runs once on one of the pool's threads.
     */
    @Override
    public void execByScheduledExecutor(@NonNull Runnable runnable, @NonNull String taskName, long delayTime) {
        scheduledExecutor.schedule(runnable, delayTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execBySingleExecutor(@NonNull Runnable runnable, @NonNull String taskName) {
        // The executor is created on first use and then reused, so tasks passed here run one at a
        // time in submission order.
        if (streamConsumer == null) {
            streamConsumer = Executors.newSingleThreadExecutor(DexOptimizerThreadFactory.INSTANCE);
        }
        streamConsumer.execute(runnable);
    }

    @Override
    public void execBySingleScheduledExecutor(@NonNull Runnable runnable, @NonNull String taskName, long delayTime) {
        singleThreadScheduledExecutor.schedule(runnable, delayTime, TimeUnit.MILLISECONDS);
    }

    /**
     * Delay is in milliseconds, and the Runnable runs on the main thread.
     */
    @Override
    public void execUITask(@NonNull String taskName, @NonNull Runnable runnable, long delayTime) {
        mainHandler.postDelayed(runnable, delayTime);
    }
}

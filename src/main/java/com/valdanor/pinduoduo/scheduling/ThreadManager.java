package com.valdanor.pinduoduo.scheduling;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Contract for all thread and handler access. Most implementations take a biz and a task name used
 * for grouping.
 */
public interface ThreadManager {
    /**
     * Get the handler for main looper
     */
    @Deprecated
    @NonNull
    ThreadHandler getHandler(@NonNull ThreadBiz biz);

    /**
     * Get the handler for background thread
     */
    @Deprecated
    @NonNull
    ThreadHandler getBackgroundHandler(@NonNull ThreadBiz biz);

    /**
     * Post a task to execute after a delay using biz thread pool
     */
    @NonNull
    ScheduledFuture<?> scheduleTask(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task, long delayMs);

    /**
     * Execute a task using biz thread pool
     */
    void execute(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task);

    /**
     * Get a HandlerThread for biz
     */
    @Deprecated
    @NonNull
    HandlerThread getHandlerThread(@NonNull ThreadBiz biz, @NonNull String name);

    /**
     * Create a handler with specific looper
     */
    @Deprecated
    @NonNull
    ThreadHandler createHandler(@NonNull ThreadBiz biz, @NonNull Looper looper, boolean async);

    /**
     * Create a handler with looper
     */
    @Deprecated
    @NonNull
    ThreadHandler createHandlerOnLooper(@NonNull ThreadBiz biz, @NonNull Looper looper);

    /**
     * Get executor for sub biz
     */
    @NonNull
    ThreadExecutor getSubThreadExecutor(@NonNull SubThreadBiz subBiz);

    /**
     * Get task queue for sub biz
     */
    @NonNull
    TaskQueue getSubThreadHandler(@NonNull SubThreadBiz subBiz);

    /**
     * Post a task to main thread using biz
     */
    void postToMain(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task);

    /**
     * Create a HandlerThread for sub biz
     */
    @NonNull
    HandlerThread createHandlerThread(@NonNull SubThreadBiz subBiz);

    /**
     * Post a task with delay using biz thread pool
     */
    @Deprecated
    @NonNull
    ScheduledFuture<?> scheduleWithUnit(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task, long delayMs, @NonNull TimeUnit timeUnit);

    /**
     * Post a task to be executed after a delay using biz handler
     */
    void postDelayed(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task, long delayMs);

    /**
     * Returns the cached HandlerThread for subBiz and starts it only when it is first created with
     * start true.
     */
    @Deprecated
    @NonNull
    HandlerThread getSubHandlerThread(@NonNull SubThreadBiz subBiz, boolean start);

    /**
     * Remove pending callbacks from handler
     */
    void removeCallbacks(@NonNull Runnable task);

    /**
     * Post a task to sub biz thread
     */
    void postTask(@NonNull SubThreadBiz subBiz, @NonNull String name, @NonNull Runnable task, boolean sync);

    /**
     * Acquire a HandlerThread for sub biz
     */
    @NonNull
    HandlerThread acquireHandlerThread(@NonNull SubThreadBiz subBiz, @NonNull String name);

    /**
     * Get the reserved executor
     */
    @NonNull
    ThreadExecutor getReservedExecutor();

    /**
     * Create a handler with callback
     */
    @Deprecated
    @NonNull
    ThreadHandler createHandlerWithCallback(@NonNull ThreadBiz biz, @NonNull ThreadHandler.MessageCallback callback);

    /**
     * Get a started HandlerThread for sub biz
     */
    @Deprecated
    @NonNull
    HandlerThread getSubHandlerThreadStarted(@NonNull SubThreadBiz subBiz);

    /**
     * Create a handler with listener
     */
    @Deprecated
    @NonNull
    ThreadHandler createHandlerWithListener(@NonNull ThreadBiz biz, @NonNull ThreadHandler.MessageListener listener);

    /**
     * Create a handler with looper and callback
     */
    @Deprecated
    @NonNull
    ThreadHandler createHandlerWithLooperCallback(@NonNull ThreadBiz biz, @NonNull Looper looper, @NonNull ThreadHandler.MessageCallback callback);

    /**
     * Create and start a new named thread for sub biz
     */
    @NonNull
    Thread newNamedThread(@NonNull SubThreadBiz subBiz, @NonNull Runnable runnable);

    /**
     * Execute task on reserved thread pool
     */
    void executeReserved(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable task);

    /**
     * Create a handler for main thread
     */
    @Deprecated
    @NonNull
    ThreadHandler createMainHandler(@NonNull ThreadBiz biz);
}

/*
 * Contract for running work, with or without a millisecond delay, on a shared pool, on one of two
 * single-thread executors, or on the UI thread.
 */
package com.android.meco.base.provider;

import androidx.annotation.NonNull;

public interface IThreadExecutorProvider {
    void execByScheduledExecutor(@NonNull Runnable runnable, @NonNull String taskName, long delayTime);
    void execBySingleExecutor(@NonNull Runnable runnable, @NonNull String taskName);
    void execBySingleScheduledExecutor(@NonNull Runnable runnable, @NonNull String taskName, long delayTime);
    /**
     * Unlike the other three methods, this one takes taskName before the Runnable.
     */
    void execUITask(@NonNull String taskName, @NonNull Runnable runnable, long delayTime);
}

package com.valdanor.pinduoduo.oaid.interfaces;

import androidx.annotation.NonNull;

/**
 * Both methods hand runnable off under a name; which threads run it is up to the implementation.
 */
public interface IThreadPool {
    void computeTask(@NonNull String name, @NonNull Runnable runnable);

    void ioTask(@NonNull String name, @NonNull Runnable runnable);
}

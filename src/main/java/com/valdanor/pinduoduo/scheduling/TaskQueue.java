package com.valdanor.pinduoduo.scheduling;

import androidx.annotation.NonNull;

/**
 * A named task sink; a SubThreadBiz's BizThreadPool is returned as one.
 */
public interface TaskQueue {
    /**
     * Post a task to queue
     */
    void post(@NonNull String name, @NonNull Runnable task);

    /**
     * Clear all tasks
     */
    void clear();
}

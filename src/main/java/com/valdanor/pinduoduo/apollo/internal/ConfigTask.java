/*
 * A unit of config work whose execute is annotated to run off the main thread.
 */
package com.valdanor.pinduoduo.apollo.internal;

import androidx.annotation.WorkerThread;

public interface ConfigTask {
    @WorkerThread
    void execute();

    interface Callback2 {
    }
}

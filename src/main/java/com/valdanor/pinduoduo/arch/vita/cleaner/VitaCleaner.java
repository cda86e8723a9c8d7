/*
 * Contract for cleaning components. start must run on a worker thread and accepts an optional
 * listener, while addListener and removeListener manage registered listeners. getCleanRecord
 * exposes sizes keyed by string.
 */
package com.valdanor.pinduoduo.arch.vita.cleaner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Map;

public interface VitaCleaner {

    /**
     * @param cleanerListener @Nullable
     */
    @WorkerThread
    void start(@Nullable CleanerListener cleanerListener);

    /**
     * Listeners are non-null here, unlike the optional one passed to start.
     */
    void addListener(@NonNull CleanerListener listener);

    void removeListener(@NonNull CleanerListener listener);

    Map<String, Long> getCleanRecord();
}

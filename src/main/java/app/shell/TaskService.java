/*
 * Runs work on named task collections, either now, posted, or after a delay in milliseconds;
 * createTask builds a task handle from options.
 */
package app.shell;

import androidx.annotation.NonNull;

public interface TaskService {

    void computeTask(String taskCollection, Runnable command);
    void post(String mainTaskCollection, Runnable command);
    void postDelayed(String taskCollection, Runnable command, long delayMillis);
    @NonNull
    TaskHandle createTask(@NonNull TaskOptions options);

    interface TaskOptions {
    }
    interface TaskHandle {
    }
}

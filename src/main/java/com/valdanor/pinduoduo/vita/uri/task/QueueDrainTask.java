/*
 * Runs the queued tasks in iteration order on the calling thread. Iterating does not remove them
 * from the queue.
 */
package com.valdanor.pinduoduo.vita.uri.task;

import java.util.Queue;

public final class QueueDrainTask implements Runnable {
    public final Queue<Runnable> pendingTasks;

    public QueueDrainTask(Queue<Runnable> pendingTasks) {
        this.pendingTasks = pendingTasks;
    }

    @Override
    public void run() {
        // An exception thrown by one task stops the tasks after it.
        for (Runnable task : pendingTasks) {
            task.run();
        }
    }
}

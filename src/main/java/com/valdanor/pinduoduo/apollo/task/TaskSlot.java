/*
 * Holds at most one current Task in an atomic reference; a new task replaces the current one only
 * if that one agrees to cancel.
 */
package com.valdanor.pinduoduo.apollo.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicReference;

public class TaskSlot {
    public AtomicReference<Task> task;

    public TaskSlot() {
        task = new AtomicReference<>();
    }

    /**
     * Clears the slot only while it still holds this task; if another task has taken over, the
     * loop exits and leaves it in place.
     */
    public void release(Task task) {
        while (true) {
            if (this.task.get() != task || this.task.compareAndSet(task, null)) {
                break;
            }
        }
    }

    /**
     * If the current task refuses to cancel, the new task is dropped without starting; a lost
     * compareAndSet race retries against the fresh current task.
     */
    public void submit(Task task) {
        while (true) {
            Task old = this.task.get();
            if (old != null && !old.cancel(task)) {
                return;
            }
            if (this.task.compareAndSet(old, task)) {
                break;
            }
        }
        task.start(this);
    }

    public interface Task {
        void start(@NonNull TaskSlot taskSlot);

        boolean cancel(@Nullable Task other);
    }
}

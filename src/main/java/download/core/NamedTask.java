package download.core;

import androidx.annotation.NonNull;

/**
 * A task run on a pool thread under its own thread name; onCallbackFinished always runs last.
 */
public abstract class NamedTask implements Runnable {

    public final String name;

    public NamedTask(@NonNull String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        // Pool threads are reused, so the old name is restored for the next task.
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } catch (InterruptedException e) {
            onInterrupted(e);
        } finally {
            Thread.currentThread().setName(oldName);
            // Runs after the name is restored, on success, interruption or exception alike.
            onCallbackFinished();
        }
    }

    public abstract void execute() throws InterruptedException;

    public abstract void onInterrupted(@NonNull InterruptedException e);

    public abstract void onCallbackFinished();
}

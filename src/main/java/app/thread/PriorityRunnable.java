/*
 * Wraps a Runnable so that it first sets the calling thread's Android priority and then runs the
 * task; that priority stays on the thread afterwards.
 */
package app.thread;

public final class PriorityRunnable implements Runnable {

        public final int priority;
        public final Runnable runnable;

        public PriorityRunnable(int priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(priority);
            runnable.run();
        }
    }

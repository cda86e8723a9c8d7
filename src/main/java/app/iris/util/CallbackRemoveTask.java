/*
 * Calls a timeout callback on the running thread, if one is set. It then removes the task's key
 * from TimerHelper.monitorTasks while holding monitorTaskLock.
 */
package app.iris.util;

public final class CallbackRemoveTask implements Runnable {
    public final TimerHelper.TimeoutCallback callback;

    public final String key;

    public CallbackRemoveTask(TimerHelper.TimeoutCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        TimerHelper.TimeoutCallback callback = this.callback;
        String key = this.key;

        if (callback != null) {
            callback.onTimeout();
        }

        // Only the map removal is guarded; the callback runs before the lock is taken.
        synchronized (TimerHelper.monitorTaskLock) {
            TimerHelper.monitorTasks.remove(key);
        }
    }
}

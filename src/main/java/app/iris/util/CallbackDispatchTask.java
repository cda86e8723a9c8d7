/*
 * Delivers a timeout callback in one of two ways: wrapped in CallbackRunTask and posted to
 * SharedHandler's network handler, or called directly on the running thread. Either way it then
 * drops its key from TimerHelper.timeoutTasks.
 */
package app.iris.util;

public final class CallbackDispatchTask implements Runnable {

    public final boolean onMainThread;
    public final TimerHelper.TimeoutCallback callback;
    public final String key;

    public CallbackDispatchTask(
            boolean onMainThread, TimerHelper.TimeoutCallback callback, String key) {
        this.onMainThread = onMainThread;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        boolean onMainThread = this.onMainThread;
        TimerHelper.TimeoutCallback callback = this.callback;
        String key = this.key;

        // On the posting path the key is removed as soon as the task is queued, before the
        // callback itself has run.
        if (onMainThread) {
            Runnable task = new CallbackRunTask(callback);
            SharedHandler.getInstance().networkHandler.handler.post(task);
        } else {
            // A null callback is skipped on the direct path, but its key is still removed.
            if (callback != null) {
                callback.onTimeout();
            }
        }

        TimerHelper.timeoutTasks.remove(key);
    }
}

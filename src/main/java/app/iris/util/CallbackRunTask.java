/*
 * Holds a timeout callback and calls its onTimeout when run, doing nothing for null;
 * CallbackDispatchTask posts it to the network handler.
 */
package app.iris.util;

public final class CallbackRunTask implements Runnable {
    public final TimerHelper.TimeoutCallback callback;

    public CallbackRunTask(TimerHelper.TimeoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        TimerHelper.TimeoutCallback callback = this.callback;
        if (callback != null) {
            callback.onTimeout();
        }
    }
}

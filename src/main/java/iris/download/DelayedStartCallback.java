package iris.download;

import app.iris.util.TimerHelper;
import download.listener.DownloadTask;

/**
 * A timer callback that passes a timeout for the given task to the caller's listener;
 * DownloadStartTask schedules it when the record has a positive timeout.
 */
public final class DelayedStartCallback implements TimerHelper.TimeoutCallback {
    public final CallerTask caller;
    public final DownloadTask task;

    @Override
    public final void onTimeout() {
        this.caller.progress.onTimeout(this.task);
    }

    public DelayedStartCallback(CallerTask caller, DownloadTask task) {
        this.caller = caller;
        this.task = task;
    }
}

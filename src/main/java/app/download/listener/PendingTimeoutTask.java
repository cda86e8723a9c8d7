/*
 * Timer callback armed when a task enters status 1. When it fires, it only reports a
 * "pending_timeout" event for the task of the listener it holds.
 */
package app.download.listener;

import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;

public class PendingTimeoutTask implements TimerHelper.TimeoutCallback {

    public final DefaultDownloadListener listener;

    public PendingTimeoutTask(DefaultDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeout() {
        TaskReporter.reportTaskEvent("pending_timeout",listener.task);
    }
}

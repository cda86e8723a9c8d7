/*
 * Timer callback armed when a task enters status 3. When it fires, it only reports a
 * "waiting_timeout" event for the task of the listener it holds.
 */
package app.download.listener;

import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;

public class WaitingTimeoutTask implements TimerHelper.TimeoutCallback {
    public final DefaultDownloadListener listener;

    public WaitingTimeoutTask(DefaultDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeout() {
        TaskReporter.reportTaskEvent("waiting_timeout",listener.task);
    }
}

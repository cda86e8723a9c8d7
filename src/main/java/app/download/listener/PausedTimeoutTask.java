/*
 * Timer callback armed when a task enters status 4. When it fires, it only reports a
 * "paused_timeout" event for the task of the listener it holds.
 */
package app.download.listener;

import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;

public class PausedTimeoutTask implements TimerHelper.TimeoutCallback {

    public final DefaultDownloadListener listener;

    public PausedTimeoutTask(DefaultDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeout() {
        TaskReporter.reportTaskEvent("paused_timeout",listener.task);
    }
}

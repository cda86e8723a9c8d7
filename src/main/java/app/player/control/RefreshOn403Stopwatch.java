/*
 * A stopwatch linked to refreshing playback on HTTP 403. It holds the player and an optional retry
 * task, and keeps only an elapsed time: pause does nothing and the retry count is always zero.
 */
package app.player.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.engine.InnerPlayController;
import app.shell.FlowControlShell;

public class RefreshOn403Stopwatch implements DelayedTimer, Stopwatch {
    @NonNull
    public InnerPlayController player;
    /**
     * Nullable; the constructor takes it as passed.
     */
    @Nullable
    public Runnable retryTask;

    /**
     * Read per instance from flow control, with true as the default.
     */
    public final boolean refreshOn403 =
            FlowControlShell.getInstance().isFlowControl("ab_play_control_refresh_when_403", true);

    public String logTag;
    public long elapsedTime;// accumulated time

    public RefreshOn403Stopwatch(@NonNull InnerPlayController player, @Nullable Runnable retryTask) {
        logTag = "" + hashCode();
        this.player = player;
        this.retryTask = retryTask;
    }

    @Override
    public void pause() {
    }

    @Override
    public void reset() {
        // Only the elapsed time is kept, so reset clears only that.
        elapsedTime = 0L;
    }

    @Override
    public void release() {

    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public int getRetryCount() {
        // No retries are counted, so callers always see zero.
        return 0;
    }
}

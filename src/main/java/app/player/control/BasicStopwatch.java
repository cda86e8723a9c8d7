/*
 * Accumulates elapsed time over timing spans measured with the monotonic
 * SystemClock.elapsedRealtime clock, and keeps a retry count beside it. reset clears both, and
 * getElapsedTime reports only spans already folded in by pause.
 */
package app.player.control;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import app.player.engine.InnerPlayController;

public class BasicStopwatch implements Stopwatch {
    /**
     * Nullable, so code that uses the player must check it first.
     */
    @Nullable
    public InnerPlayController player;
    public long elapsedTime;//累计的时间
    /**
     * A value of zero means no span is running, which is what the guard in pause relies on.
     */
    public long startTime;//开始计数的时间
    public int retryCount;//所分配的重试次数

    public BasicStopwatch(InnerPlayController player) {
        this.player = player;
    }

    @Override
    public void pause() {
        // Guarding on a nonzero start stops a repeated pause from adding the same span twice; for
        // example, start 1000 and now 1500 adds 500, then start is zeroed.
        if (startTime != 0) {
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0L;
        }
    }

    @Override
    public void reset() {
        elapsedTime = 0L;
        startTime = 0L;
        retryCount = 0;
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
        return retryCount;
    }
}

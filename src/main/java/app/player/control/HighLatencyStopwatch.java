/*
 * A stopwatch for high-latency retries that sums elapsed time across pause calls and counts
 * retries. Two tuning values, a retry frequency and a TCP threshold, are read from experiment
 * config when the object is built, so each instance fixes them at construction.
 */
package app.player.control;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.player.engine.InnerPlayController;
import app.shell.ExpConfigShell;
import app.shell.NumberShell;

public class HighLatencyStopwatch implements Stopwatch {
    public InnerPlayController player;
    public long elapsedTime;//累计的时间
    public long startTime;//开始计数的时间
    public int retryCount;//所分配的重试次数

    /**
     * Taken from "live.high_latency_retry_freq", with 30000 given as the default both to the
     * config lookup and to the parse.
     */
    public long retryFrequency;
    /**
     * Taken from "live.high_latency_tcp_thresh", with 40 given as the default both to the lookup
     * and to the parse.
     */
    public long tcpThreshold;

    public HighLatencyStopwatch(@NonNull InnerPlayController player) {
        this.player = player;
        retryFrequency = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.high_latency_retry_freq", "30000"), 30000);
        tcpThreshold = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.high_latency_tcp_thresh", "40"), 40);
    }

    @Override
    public void release() {
    }

    @Override
    public void pause() {
        // Only a running span, one with a nonzero start, is added; startTime is then zeroed so the
        // span is counted once.
        if (startTime != 0) {
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0L;
        }
    }

    @Override
    public void reset() {
        // Zeroing all three counters returns the stopwatch to its just-built state, apart from the
        // config values.
        elapsedTime = 0L;
        startTime = 0L;
        retryCount = 0;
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

/*
 * A stopwatch for etag-error retries that sums elapsed time over elapsedRealtime spans and counts
 * retries. A static flag, read once when the class loads, records whether the etag retry
 * experiment is on, and every instance shares it.
 */
package app.player.control;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.engine.InnerPlayController;

/*
 * 计时器
 */
public class EtagRetryStopwatch implements SwitchableTimer, Stopwatch {
    /**
     * etag检测开关
     */
    public static final boolean etagRetryEnabled = InnerPlayerGreyUtil.isAB("ab_etag_error_retry_0600",false);
    /**
     * Must be non-null and is set once, in the constructor.
     */
    @NonNull
    public InnerPlayController player;
    public long elapsedTime;//累计的时间
    public long startTime;//开始计数的时间
    public int retryCount;//所分配的重试次数

    public EtagRetryStopwatch(@NonNull InnerPlayController player) {
        this.player = player;
    }

    @Override
    public void pause() {
        // Zero means not timing. Folding in the span and then zeroing startTime keeps a second
        // pause from counting it again.
        if (startTime != 0) {
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
        }
    }

    /**
     * Also clears retryCount, so a reset stopwatch starts a fresh retry budget.
     */
    @Override
    public void reset() {
        elapsedTime = 0;
        startTime = 0;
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

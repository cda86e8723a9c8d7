/*
 * A stopwatch for RTC degradation that sums elapsed time over elapsedRealtime spans and counts
 * retries. The degrade error setting is loaded statically, so every instance shares one value read
 * when the class first loads.
 */
package app.player.control;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import app.player.engine.InnerPlayController;
import app.shell.ExpConfigShell;

public class RtcDegradeStopwatch implements RtcDegradeMarker, Stopwatch {
    /**
     * Mutable and static; it is filled by the static block from "player_base.rtc_degrade_error",
     * with an empty-string default.
     */
    public static String rtcDegradeError;

    private static final String RTC_DEGRADE_ERROR = "player_base.rtc_degrade_error";

    static {
        rtcDegradeError =
                ExpConfigShell.getInstance().getExpString(RTC_DEGRADE_ERROR, "");
    }

    /**
     * Nullable, so users of this player must check it.
     */
    @Nullable
    public InnerPlayController player;
    public long elapsedTime;//累计的时间
    public long startTime;//开始计数的时间
    public int retryCount;//所分配的重试次数

    public RtcDegradeStopwatch(@Nullable InnerPlayController player) {
        this.player = player;

    }

    @Override
    public void pause() {
        // Zero start means idle; after folding in the span, startTime is zeroed so a second pause
        // adds nothing.
        if (startTime != 0) {
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0L;
        }
    }

    @Override
    public void reset() {
        // Clears time and retries together, so the next run starts from zero on both.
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

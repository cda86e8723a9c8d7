/*
 * Current-time helpers built on toMillis, which treats input below one year of milliseconds as
 * seconds.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.SystemClock;

public class TimeUtils {
    private static final long ONE_YEAR_MILLIS = 31536000000L;

    public static long toMillis(long sec) {
        // For example, an input of 1,000 is below 31,536,000,000 and becomes 1,000,000.
        // System.currentTimeMillis() is far above that limit and passes through unchanged.
        return (sec / ONE_YEAR_MILLIS > 0) ? sec : sec * 1000;
    }

    // 当前时间戳
    public static Long getCurrentTimeMillis() {
        return toMillis(System.currentTimeMillis()) - 0L;
    }

    /** Same as getCurrentTimeMillis. */
    public static long now() {
        return getCurrentTimeMillis();
    }

    /**
     * Set to 0 by the static block, so getOffsetTime returns what getCurrentTimeMillis does.
     */
    public static long bootTimeOffset;

    static {
        System.currentTimeMillis();
        SystemClock.elapsedRealtime();
        bootTimeOffset = 0L;
    }

    public static long getOffsetTime(){
        return toMillis(System.currentTimeMillis()) - bootTimeOffset;
    }
}

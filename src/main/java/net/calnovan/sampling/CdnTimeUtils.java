/*
 * Converts monotonic nanosecond readings to whole milliseconds by scaling by 1e-6 and truncating
 * toward zero.
 */
package net.calnovan.sampling;

import android.os.SystemClock;

public final class CdnTimeUtils {
    public static final int DEFAULT_INT = 0;
    public static final double NANOS_TO_MILLIS = (1.0D / Math.pow(10.0D, 6.0D));

    public CdnTimeUtils() {
    }

    public static long elapsedMsSince(long startNanos) {
        // Uses elapsedRealtimeNanos, so startNanos must come from the same clock; for example,
        // 2,500,000 ns elapsed gives 2 ms.
        return (long) ((double) (SystemClock.elapsedRealtimeNanos() - startNanos) * NANOS_TO_MILLIS);
    }

    /**
     * Converts a duration in nanoseconds to whole milliseconds, truncating toward zero.
     */
    public static long toMillis(long nanos) {
        return (long) ((double) nanos * NANOS_TO_MILLIS);
    }
}

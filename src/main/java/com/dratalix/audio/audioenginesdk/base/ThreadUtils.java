package com.dratalix.audio.audioenginesdk.base;

import android.os.SystemClock;

/**
 * Helpers for waiting on threads.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Join thread ignoring interruption. If join is interrupted, we reset the interrupted status
     * when we're done.
     */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        // elapsedRealtime is monotonic, so changes to the wall clock neither stretch nor cut the
        // wait.
        long startTimeMs = SystemClock.elapsedRealtime();
        // A timeout of 0 or less skips the wait and only reports whether the thread has already
        // ended.
        long joinWaitTimeMs = timeoutMs;

        boolean wasInterrupted = false;
        // Keeps joining until the deadline is used up, whatever interrupts arrive, then restores
        // the interrupt flag so the caller still sees it.
        while (joinWaitTimeMs > 0) {
            try {
                // join(0) would wait forever, which is why the loop stops once the remaining wait
                // is no longer positive.
                thread.join(joinWaitTimeMs);
                break;
            } catch (InterruptedException e) {
                wasInterrupted = true;
                long elapsedTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
                joinWaitTimeMs = timeoutMs - elapsedTimeMs;
            }
        }

        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }

        // True only if the thread actually ended within the timeout.
        return !thread.isAlive();
    }
}

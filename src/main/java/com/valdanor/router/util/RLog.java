package com.valdanor.router.util;

import android.util.Log;

/**
 * Log of the router.
 */
public final class RLog {
    private static final String TAG = "Router";

    private RLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}

/*
 * Stand-in for the log class of Huawei's secure encryption library, which is not served: lines go
 * to logcat at error level.
 */
package com.huawei.secure.android.common.encrypt.utils;

import android.util.Log;

public final class b {
    private b() {
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}

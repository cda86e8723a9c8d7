/*
 * Startup helpers: a digit-only decimal parser, and a logger that tags a method name with the
 * current thread and, when given a start time, the elapsed time.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.os.SystemClock;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import app.util.StringHelper;


public class StartupUtils {
    private static final String TAG = "Apollo.StartupCost";
    public static final int ZERO = 0;


    // Parses a non-negative decimal string; returns -1 for empty input or any non-digit character.
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        long res = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = text.charAt(i) - '0';
            if (value < 0 || value > 9) {
                return -1;
            }
            // Each digit shifts the total left one decimal place, so "123" gives 1, then 12, then
            // 123; a leading '-' or '+' returns -1.
            res = res * 10 + value;
        }
        return res;
    }

    public static void logStartupCost(String method, long startTime) {
        String msg = Thread.currentThread().getName()
                + " : " + method;
        // startTime is compared with SystemClock.elapsedRealtime(); zero or a negative value omits
        // the cost, while a start of 1000 with a current time of 1250 logs " cost: 250".
        if (startTime > 0) {
            msg = StringHelper.joinTwo(msg, " cost: ")
                    .append(SystemClock.elapsedRealtime() - startTime)
                    .append("")
                    .toString();
        }
        Logger.i(TAG, msg);
    }
}

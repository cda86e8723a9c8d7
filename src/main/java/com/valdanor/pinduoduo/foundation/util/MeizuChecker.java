/*
 * Sets isMeizuDevice once, at class load, from a hasSmartBar method on Build or a "meizu"
 * manufacturer.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.Build;

public class MeizuChecker {
    public static boolean isMeizuDevice;

    static {
        boolean flag = "meizu".equalsIgnoreCase(Build.MANUFACTURER);
        boolean result;
        try {
            // getMethod throws rather than returning null, so the catch falls back to the
            // manufacturer check alone.
            result = Build.class.getMethod("hasSmartBar") != null || flag;
        } catch (Exception e) {
            result = "meizu".equalsIgnoreCase(Build.MANUFACTURER);
        }
        isMeizuDevice = result;
    }
}

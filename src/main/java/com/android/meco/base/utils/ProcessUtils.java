/*
 * Answers questions about the running process: its name, whether it is the app's main process, and
 * whether it runs as 64-bit. The process name and the 64-bit flag are each cached in static fields
 * after their first lookup. isMainProcess builds on getProcessName, and is64Process uses the
 * public Process API from Android M onward. Below M it falls back to a reflective query of the
 * runtime.
 */
package com.android.meco.base.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import meco.logger.MLog;

public class ProcessUtils {
    private static final String TAG = "Meco.ProcessUtils";

    private static String currentProcName;

    /**
     * Cached 64-bit answer for pre-M devices; null means not yet checked.
     */
    private static Boolean is64Bit;

    private static boolean checkAndroid5() {
        if (is64Bit == null) {
            try {
                // Asks the runtime through reflection, because pre-M has no public API; any
                // reflective failure is treated as 32-bit.
                Class<?> cls = Class.forName("dalvik.system.VMRuntime");
                Object vmRuntime = cls.getMethod("getRuntime").invoke(null);
                Object object = cls.getMethod("is64Bit").invoke(vmRuntime);
                if (object instanceof Boolean) {
                    is64Bit = (Boolean) object;
                }
            } catch (Exception ex) {
                is64Bit = false;
            }
        }

        // Covers a non-Boolean result from the reflective call, so a checked value is never left
        // null.
        if (is64Bit == null) {
            is64Bit = false;
        }
        return is64Bit;
    }

    public static String getProcessName(Context context) {
        // An empty or null result is not treated as cached, so a failed lookup is retried on the
        // next call.
        if (!TextUtils.isEmpty(currentProcName)) {
            return currentProcName;
        }
        currentProcName = ApiCompatibilityUtils.getProcessName(context);
        return currentProcName;
    }


    public static boolean is64Process() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        } else {
            return checkAndroid5();
        }
    }


    /**
     * 返回当前进程是否为主进程
     */
    public static boolean isMainProcess(Context ctx) {

        if (ctx == null) {
            MLog.w(TAG, "isMainProcess: ctx can not be null");
            return false;
        }

        // The main process is the one whose name equals the package name, for example "com.x"
        // matches, but "com.x:push" does not.
        return TextUtils.equals(ctx.getPackageName(), getProcessName(ctx));
    }
}

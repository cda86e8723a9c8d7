package com.android.meco.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Calls whose platform API differs across Android versions.
 */
public class ApiCompatibilityUtils {

    /**
     * Name of the current process: the platform's own answer on P and later, else the running
     * process list, else /proc/self/cmdline; "" when none of them tells.
     */
    public static String getProcessName(Context context) {
        // Application.getProcessName is static and needs no context, so a null context is fine
        // from P on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // A null context skips the process list and goes straight to cmdline.
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // cmdline holds NUL-separated arguments; the name is the bytes before the first NUL,
            // and anything past 256 bytes is cut.
            byte[] buffer = new byte[256];
            // On an empty file read returns -1, which leaves end at 0 and yields "".
            int len = in.read(buffer);
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Any failure to read gives "" rather than null.
            return "";
        } finally {
            CloseableUtils.closeQuietly(in);
        }
    }
}

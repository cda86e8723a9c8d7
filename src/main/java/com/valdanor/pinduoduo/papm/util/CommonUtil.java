/*
 * Collects device, process, thread and logcat details, and formats small values such as
 * timestamps, hashes and dates for crash and performance reports. getProcessName and isMainProcess
 * prefer the name from PapmCore.getPackageNameOrEmpty and fall back to ActivityManager.
 * getProcessTag uses that name alone. Where a helper catches failures, it returns a neutral
 * default such as 0, an empty array, "unknown" or false instead of throwing.
 */
package com.valdanor.pinduoduo.papm.util;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import app.obtedor.util.PapmUtils;

import com.valdanor.pinduoduo.papm.core.PapmCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil {

    public CommonUtil() {
    }

    /**
     * Upper-cases the brand using the default locale. Returns an empty string when Build.BRAND is
     * unset.
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        return TextUtils.isEmpty(brand) ? "" : brand.toUpperCase();
    }

    /**
     * Parses "yyyy-MM-ddTHH:mm:ss.SSS+hh:mm" into milliseconds. The date part and the time part
     * are each parsed in the default time zone and added together. The offset hours and minutes
     * after '+' are then added on top. Input without a '+' offset fails at timeZoneSplit[1] and
     * yields 0.
     */
    public static long parseTimestampMillis(String utc) {
        if (TextUtils.isEmpty(utc)) return 0;

        long ret = 0;
        try {
            // 格式: yyyy-MM-ddTHH:mm:ss.SSS+hh:mm
            String[] dateTimeSplit = utc.split("T");
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = formatDate.parse(dateTimeSplit[0]).getTime();

            String[] timeZoneSplit = dateTimeSplit[1].split("\\" + "+");
            String eightTimeString = timeZoneSplit[0];

            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            long time = 0;
            // If the time part fails to parse, it counts as 0, while the date and offset are still
            // added.
            try {
                time = formatTime.parse(eightTimeString).getTime();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            String timeZoneString = timeZoneSplit[1];
            int timeZoneMinutes = 0;
            // Both offset forms give the same result. "+08:00" is split at the colon into 8 hours
            // and 0 minutes, which adds 28800000 ms. "+0800" has "00" removed, leaving "8", which
            // also adds 8 hours.
            int colonIndex = timeZoneString.indexOf(':');
            if (colonIndex >= 0) {
                timeZoneMinutes = PapmUtils.parseIntSafe(timeZoneString.substring(colonIndex + 1));
                timeZoneString = timeZoneString.substring(0, colonIndex);
            } else {
                timeZoneString = timeZoneString.replace("00", "");
            }
            int timeZoneNum = PapmUtils.parseIntSafe(timeZoneString);
            long timestamp = date + time + timeZoneNum * 60 * 60 * 1000 + timeZoneMinutes * 60 * 1000;
            ret = timestamp;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static JSONArray getThreadInfo() {
        JSONArray threads = new JSONArray();

        final int MAX_THREAD_COUNT = 1000;
        final int checkTaskMaxCount = 400;

        // Counting entries under /proc/self/task is a cheap gate. Below 400 threads, an empty
        // array is returned without walking the thread group.
        File[] tasks = new File("/proc/self/task/").listFiles();
        int count = 0;
        if (tasks != null) {
            count = tasks.length;
        }

        // 如果线程数目未达到阈值, 就不计算了
        if (count < checkTaskMaxCount) {
            return threads;
        }

        //遍历当前线程组的所有线程
        ThreadGroup mainThreadGroup = Looper.getMainLooper().getThread().getThreadGroup();
        if (mainThreadGroup == null) {
            return threads;
        }

        // activeCount is only an estimate, and enumerate silently drops threads that don't fit, so
        // the array gets 50% headroom. For example, an activeCount of 500 gives room for 750
        // threads. enumerate(Thread[]) also descends into subgroups.
        int activeCount = mainThreadGroup.activeCount();
        int estimatedSize = activeCount / 2 + activeCount; // 预留估算大小是当前线程数的1.5倍
        Thread[] slackList = new Thread[estimatedSize];
        count = mainThreadGroup.enumerate(slackList);
        // At most 1000 threads are reported. Slots may be null if threads died, so they are
        // skipped.
        count = Math.min(count, MAX_THREAD_COUNT);
        for (int i = 0; i < count; i++) {
            Thread eachThread = slackList[i];
            if (eachThread == null) {
                continue;
            }
            String threadName = eachThread.getName();
            if (!TextUtils.isEmpty(threadName)) {
                // Zero-width spaces are stripped first, so a name made only of them counts as
                // blank and is skipped. Kept names are cut to 40 characters.
                threadName = threadName.replace("\u200b", "");
            }
            if (TextUtils.isEmpty(threadName)) {
                continue;
            }
            threadName = threadName.substring(0, Math.min(threadName.length(), 40));
            int threadPriority = eachThread.getPriority();

            JSONObject json = new JSONObject();
            try {
                json.put("threadName", threadName);
                json.put("priority", threadPriority);
            } catch (Throwable throwable) {
                PapmUtils.logErrorWithThrowable("Papm.CommonUtil", "", throwable);
            }

            threads.put(json);
        }

        return threads;
    }

    /**
     * Combines three buffers: main (200 lines, debug and above), system (50 lines, warning and
     * above) and events (50 lines, info and above). Each buffer gets its own header, and a
     * trailing newline is appended.
     */
    public static String getLogcatTail(final int pid) {
        StringBuilder sb = new StringBuilder();
        appendLogcat(sb, pid, "main", 200, 'D');
        appendLogcat(sb, pid, "system", 50, 'W');
        appendLogcat(sb, pid, "events", 50, 'I');
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Before API 24 (N), logcat has no --pid option. In that case it asks for 20% more lines, for
     * example 240 instead of 200. It then keeps only lines containing the pid between spaces,
     * which is where the threadtime format puts it, so fewer lines than requested may come back.
     * Lines read before a failure stay in sb.
     */
    public static void appendLogcat(final StringBuilder sb, final int pid, final String bufferName,
                                    final int lines, final char level) {

        boolean pidSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        int bufferFileCount = pidSupported ? lines : (int) (lines * 1.2d);
        final String pidString = Integer.toString(pid);
        String pidAndSpace = " " + pidString + " ";

        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add("/system/bin/logcat");

        commandLine.add("-b");
        commandLine.add(bufferName);
        commandLine.add("-d");
        commandLine.add("-v");
        commandLine.add("threadtime");
        commandLine.add("-t");
        commandLine.add(Integer.toString(bufferFileCount));
        if (pidSupported) {
            commandLine.add("--pid");
            commandLine.add(pidString);
        }
        commandLine.add("*:" + level);

        final Object[] commandLineArray = commandLine.toArray();
        final String indent = " ";
        // The header echoes the exact command line, joined by spaces, so a reader can tell which
        // buffer and filter produced the lines below it.
        sb.append("--------- ").append("tail end of log ").append(bufferName)
                .append(" (").append(TextUtils.join(indent, commandLineArray)).append(")\n");

        BufferedReader reader = null;
        int lineCount = 0;
        try {
            Process process = new ProcessBuilder(commandLine).
                    start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                // 如果该日志的pid无法和进程对应则不算
                if (pidSupported || inputLine.contains(pidAndSpace)) {
                    sb.append(inputLine).append("\n");
                    lineCount++;
                }
            }
            PapmUtils.logInfo("Papm.CommonUtil", "logcat line count is: " + lineCount);
        } catch (Throwable throwable) {
            PapmUtils.logInfoWithThrowable("Papm.CommonUtil", "get logcat error.", throwable);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    PapmUtils.logInfoWithThrowable("Papm.CommonUtil", "get logcat error.", throwable);
                }
            }
        }

    }

    public static String getProcessName() {
        return getProcessName(PapmCore.getInstance().application);
    }

    /**
     * Returns PapmCore's name when it is non-empty. Otherwise it matches this pid against the
     * running processes. The result stays empty if ActivityManager or the list is unavailable, or
     * if no entry matches.
     */
    public static String getProcessName(final Context context) {
        // 优先使用
        String processName = PapmCore.getInstance().getPackageNameOrEmpty();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = SensitiveApi.getRunningAppProcesses(am);
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningApps) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }

    /**
     * The tag is the text after the last ':' of that name, so "host:push" gives "push". A name
     * without ':', or an empty name, gives "main".
     */
    public static String getProcessTag() {
        // 优先使用
        String processName = PapmCore.getInstance().getPackageNameOrEmpty();
        if (TextUtils.isEmpty(processName)) {
            return "main";
        }
        if (processName.contains(":")) {
            int startIndex = processName.lastIndexOf(":");
            processName = processName.substring(startIndex + 1);
        } else {
            processName = "main";
        }
        return processName;
    }

    /**
     * Hashes the UTF-8 bytes and prints them as lowercase hex, left-padded with zeros to 32
     * characters. The padding is needed because BigInteger drops leading zero digits. Any failure,
     * including null input, returns "unknown".
     */
    public static String md5Hex(String input) {
        String ret = "unknown";
        try {
            byte[] bytes = input.getBytes("UTF-8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(bytes);

            byte[] digestBytes = mdInst.digest();

            BigInteger bi = new BigInteger(1, digestBytes);
            ret = String.format("%32s", bi.toString(16)).replace(' ', '0');
        } catch (Throwable throwable) {
            return "unknown";
        }

        return ret;
    }

    /**
     * Formats the date as a two-digit year with slashes, using the default locale and time zone.
     */
    public static String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
        String date = format.format(new Date(System.currentTimeMillis()));
        return date;
    }


    /**
     * Only the first running-process entry whose name equals the package name decides the result.
     * FOREGROUND or VISIBLE importance returns true, and any other importance returns false
     * without checking further entries. A missing service or process list also gives false.
     */
    public static boolean isAppInForeground(final Context context) {
        ActivityManager am = (ActivityManager) SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        try {
            appProcesses = SensitiveApi.getRunningAppProcesses(am);
        } catch (Throwable throwable) {
            PapmUtils.logWarnWithThrowable("Papm.CommonUtil", "", throwable);
        }
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess == null) {
                continue;
            }
            if (appProcess.processName != null && appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception yields false.
     */
    public static boolean isDebuggable(final Context context) {
        try {
            return (context.getApplicationInfo() != null) &&
                    (0 != (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * True only when the name from getProcessName equals the package name. When PapmCore supplies
     * a name, that name is what gets compared. An empty package name gives false.
     */
    public static boolean isMainProcess(final Context context) {
        String self = context.getPackageName();
        if (TextUtils.isEmpty(self)) {
            return false;
        }

        String currentProcess = getProcessName(context);

        return self.equals(currentProcess);
    }
}

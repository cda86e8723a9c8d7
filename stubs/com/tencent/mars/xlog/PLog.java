/*
 * Stand-in for Tencent Mars xlog's PLog, which is not served. Each line goes to logcat; after
 * initWithDefaultPublicKey it is also appended, as plain text, to the day's file
 * <logDir>/<namePrefix>_yyyyMMdd.xlog, named as Mars names it, in the folder the app's log upload
 * reads. Each line is written through at once. Nothing is compressed or encrypted.
 */
package com.tencent.mars.xlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PLog {
    private static Writer appender;
    private static File dir;
    private static String prefix;
    private static String day;

    private PLog() {
    }

    public static synchronized void initWithDefaultPublicKey(Context context, String processName, boolean consoleLog,
                                                             int level, int mode, String logDir, String namePrefix,
                                                             boolean debug) {
        dir = new File(logDir);
        dir.mkdirs();
        prefix = namePrefix;
        day = null;
    }

    /** The open file of today, opened anew when the day changes; null when it can't be opened. */
    private static Writer appender(Date now) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        if (dir != null && !today.equals(day)) {
            try {
                if (appender != null) {
                    appender.close();
                }
                appender = null;
                day = today;
                appender = new FileWriter(new File(dir, prefix + "_" + today + ".xlog"), true);
            } catch (IOException e) {
                Log.e("PLog", "open log file failed", e);
            }
        }
        return appender;
    }

    public static synchronized void appenderFlush(boolean isSync) {
        if (appender != null) {
            try {
                appender.flush();
            } catch (IOException ignored) {
                // the next line retries
            }
        }
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
        synchronized (PLog.class) {
            Date now = new Date();
            Writer out = appender(now);
            if (out != null) {
                try {
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
                    out.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + text + "\n");
                    out.flush();
                } catch (IOException ignored) {
                    // logcat still has the line
                }
            }
        }
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg, null); }
    public static void v(String tag, String format, Object... args) { log(Log.VERBOSE, tag, format(format, args), null); }
    public static void v(String tag, Throwable tr) { log(Log.VERBOSE, tag, "", tr); }
    public static void v(String tag, String msg, Throwable tr) { log(Log.VERBOSE, tag, msg, tr); }

    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String format, Object... args) { log(Log.DEBUG, tag, format(format, args), null); }
    public static void d(String tag, Throwable tr) { log(Log.DEBUG, tag, "", tr); }
    public static void d(String tag, String msg, Throwable tr) { log(Log.DEBUG, tag, msg, tr); }

    public static void i(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void i(String tag, String format, Object... args) { log(Log.INFO, tag, format(format, args), null); }
    public static void i(String tag, Throwable tr) { log(Log.INFO, tag, "", tr); }
    public static void i(String tag, String msg, Throwable tr) { log(Log.INFO, tag, msg, tr); }

    public static void w(String tag, String msg) { log(Log.WARN, tag, msg, null); }
    public static void w(String tag, String format, Object... args) { log(Log.WARN, tag, format(format, args), null); }
    public static void w(String tag, Throwable tr) { log(Log.WARN, tag, "", tr); }
    public static void w(String tag, String msg, Throwable tr) { log(Log.WARN, tag, msg, tr); }

    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String format, Object... args) { log(Log.ERROR, tag, format(format, args), null); }
    public static void e(String tag, Throwable tr) { log(Log.ERROR, tag, "", tr); }
    public static void e(String tag, String msg, Throwable tr) { log(Log.ERROR, tag, msg, tr); }
}

package com.valdanor.core.log;

import log.LoggerBackend;
import log.PLogAdapter;

/**
 * The app's logging front: every call goes, at its level, to the LoggerBackend of PLogAdapter, so
 * lines reach logcat and the xlog files that the log upload sends. A format is applied only when
 * arguments follow it.
 */
public final class Logger {
    /**
     * Made once when the class loads. If the adapter throws here, every later Logger call fails
     * with NoClassDefFoundError.
     */
    private static final LoggerBackend backend = new PLogAdapter().getLogger();

    private Logger() {
    }

    public static void v(String tag, String msg) {
        backend.v(tag, msg);
    }

    /**
     * A call with only a tag and one string picks the two-argument overload, so a message
     * containing '%' is passed unformatted.
     */
    public static void v(String tag, String format, Object... args) {
        backend.v(tag, format, args);
    }

    public static void v(String tag, Throwable t) {
        backend.v(tag, t);
    }

    /**
     * A Throwable as the third argument picks this overload, not the format one, so it is logged
     * as an exception and not as a format argument.
     */
    public static void v(String tag, String msg, Throwable t) {
        backend.v(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        backend.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        backend.d(tag, format, args);
    }

    public static void d(String tag, Throwable t) {
        backend.d(tag, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        backend.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        backend.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        backend.i(tag, format, args);
    }

    public static void i(String tag, Throwable t) {
        backend.i(tag, t);
    }

    public static void i(String tag, String msg, Throwable t) {
        backend.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        backend.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        backend.w(tag, format, args);
    }

    public static void w(String tag, Throwable t) {
        backend.w(tag, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        backend.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        backend.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        backend.e(tag, format, args);
    }

    public static void e(String tag, Throwable t) {
        backend.e(tag, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        backend.e(tag, msg, t);
    }
}

package com.valdanor.pinduoduo.logger;

import com.valdanor.core.log.Logger;

/**
 * The logging names of the older modules, each sent to {@link Logger} at its level. A format is
 * applied only when arguments follow it.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        Logger.d(tag, format, args);
    }

    /**
     * With a Throwable third, Java picks this overload over the varargs one, so t is never taken
     * as a format argument.
     */
    public static void d(String tag, String msg, Throwable t) {
        Logger.d(tag, msg, t);
    }

    public static void i(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
    }

    public static void i(String tag, String msg, Throwable t) {
        Logger.i(tag, msg, t);
    }

    /**
     * info, c and log are further names for Info level, just as error is for e.
     */
    public static void info(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
    }

    public static void c(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        Logger.w(tag, format, args);
    }

    public static void w(String tag, String msg, Throwable t) {
        Logger.w(tag, msg, t);
    }

    public static void e(String tag, String format, Object... args) {
        Logger.e(tag, format, args);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger.e(tag, msg, t);
    }

    public static void error(String tag, String format, Object... args) {
        Logger.e(tag, format, args);
    }

    /**
     * Both send the throwable to Logger.e, exactly as e(tag, msg, t) does.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        Logger.e(tag, msg, t);
    }

    public static void printErrorStackTrace(String tag, String msg, Throwable t) {
        Logger.e(tag, msg, t);
    }
}

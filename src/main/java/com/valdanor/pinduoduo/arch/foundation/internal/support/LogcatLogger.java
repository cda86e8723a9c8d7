/*
 * Writes formatted messages, with any throwable's stack trace, to Android logcat as a shared
 * Loggers.Logger instance.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.util.Log;

import com.valdanor.pinduoduo.arch.foundation.Loggers;

public final class LogcatLogger implements Loggers.Logger {

    public static final LogcatLogger INSTANCE = new LogcatLogger();

    @Override
    public int log(int priority, Throwable throwable, String tag, String format, Object[] args) {
        String message;
        if (args.length != 0) {
            // Formatting happens only when args are given, so a bare message containing % is
            // printed literally instead of being parsed.
            message = String.format(format, args);
        } else {
            message = format;
        }
        // The stack trace is always appended after a newline. For a null throwable,
        // Log.getStackTraceString returns an empty string, which leaves a trailing newline.
        message += "\n" + Log.getStackTraceString(throwable);
        // Returns what Log.println returns, which is the number of bytes written.
        return Log.println(priority, tag, message);
    }
}

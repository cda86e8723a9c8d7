/*
 * Declares the logging surface the program writes through, with one group of overloads per level:
 * verbose, debug, info, warn and error. Each level offers plain messages, format strings with
 * varargs, throwables with or without a message, and variants that carry an extra string. A
 * LoggerProvider hands out an implementation, so callers do not talk to the platform logger
 * themselves.
 */
package log;

public interface LoggerBackend {

    public void errorFormat(String tag, String format, String extra, Object... args);

    /**
     * The Android implementation logs format verbatim and does not read str.
     */
    public void info(String tag, String format, String str);

    public void verboseFormat(String tag, String format, String extra, Object... args);

    /**
     * When a call passes exactly two strings, Java picks this overload over d(tag, format, args),
     * because varargs methods are considered last; so d("T", "50%") logs the text as-is without
     * formatting.
     */
    public void d(String tag, String content);

    /**
     * A call like d(tag, "failed", ex) binds here rather than to the varargs overload, since the
     * Throwable matches without varargs expansion.
     */
    public void d(String tag, String msg, Throwable e);

    public void d(String tag, String format, Object... args);

    public void d(String tag, Throwable e);

    public void d(String tag, Throwable e, String extra);

    public void e(String tag, String content);

    public void e(String tag, String msg, Throwable e);

    public void e(String tag, String msg, Throwable e, String extra);

    public void e(String tag, String format, Object... args);

    public void e(String tag, Throwable e);

    public void debugFormatTagged(String tag, String format, String extra, Object... args);


    public void warnThrowableTagged(String tag, Throwable throwable, String extra);


    public void i(String tag, String content);

    public void i(String tag, String msg, Throwable e);

    public void i(String tag, String format, Object... args);


    public void i(String tag, Throwable e);


    public void i(String tag, Throwable throwable, String extra);

    public void verboseThrowableTagged(String tag, Throwable throwable, String extra);

    public void debugTagged(String tag, String content, String extra);

    public void infoWithCause(String tag, String msg, Throwable e, String extra);

    public void infoFormatTagged(String tag, String format, String extra, Object... args);

    public void errorTagged(String tag, String content, String extra);

    public void verboseTagged(String tag, String content, String extra);

    public void warnTagged(String tag, String content, String extra);

    public void warnWithCause(String tag, String msg, Throwable e, String extra);

    public void infoThrowableTagged(String tag, Throwable throwable, String extra);

    public void warnFormatTagged(String tag, String format, String extra, Object... args);


    public void debugWithCauseTagged(String tag, String msg, Throwable e, String extra);

    public void errorWithCause(String tag, String msg, Throwable e, String extra);

    public void v(String tag, String content);

    public void v(String tag, String msg, Throwable e);

    public void v(String tag, String format, Object... args);

    public void v(String tag, Throwable e);

    public void w(String tag, String content);

    public void w(String tag, String msg, Throwable e);

    public void w(String tag, String format, Object... args);

    public void w(String tag, Throwable e);
}

package meco.logger;

/**
 * Log sink for the meco code: plain messages, printf-style messages, and throwables, at five
 * levels.
 */
public interface ILogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    /**
     * A call with just a tag and a message binds to the two-argument form. This varargs form gets
     * a call only when at least one arg is given.
     */
    void v(String tag, String msg, Object... args);

    void d(String tag, String msg, Object... args);

    void i(String tag, String msg, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    void v(String tag, Throwable t);

    void d(String tag, Throwable t);

    void i(String tag, Throwable t);

    void w(String tag, Throwable t);

    void e(String tag, Throwable t);

    /**
     * A Throwable third argument selects this form over the varargs one, so the throwable is
     * logged, not formatted.
     */
    void v(String tag, String msg, Throwable t);

    void d(String tag, String msg, Throwable t);

    void i(String tag, String msg, Throwable t);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg, Throwable t);
}

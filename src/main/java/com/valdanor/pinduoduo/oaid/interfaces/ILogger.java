package com.valdanor.pinduoduo.oaid.interfaces;

/**
 * Every level has the same four forms. A single Throwable after msg selects the Throwable
 * overload, not the varargs one.
 */
public interface ILogger {
    void d(String tag, String msg);

    void d(String tag, String msg, Throwable throwable);

    void d(String tag, String msg, Object... args);

    void d(String tag, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Object... args);

    void e(String tag, Throwable throwable);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable throwable);

    void i(String tag, String msg, Object... args);

    void i(String tag, Throwable throwable);

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable throwable);

    void v(String tag, String msg, Object... args);

    void v(String tag, Throwable throwable);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Object... args);

    void w(String tag, Throwable throwable);
}

package com.valdanor.pinduoduo.crash.plugin;

/**
 * The log outputs that the crash plugin offers to the native crash handler, one a level.
 */
public interface Loggers {
    /**
     * Each logger has one method, so a lambda or method reference can supply it.
     */
    interface ErrorLogger {
        void e(String tag, String message);
    }

    interface ErrorThrowableLogger {
        void e(String tag, String message, Throwable throwable);
    }

    interface InfoLogger {
        void i(String tag, String message);
    }

    interface WarningLogger {
        void w(String tag, String message, Throwable throwable);
    }
}

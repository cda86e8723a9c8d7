package log.android;

import log.LoggerBackend;

public interface LoggerProvider {
    /**
     * Each call on AndroidLoggerProvider returns a new LoggerBackend object.
     */
    LoggerBackend getLogger();
}

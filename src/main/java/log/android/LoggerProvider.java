package log.android;

import log.Logger2;

public interface LoggerProvider {
    /**
     * Each call on AndroidLoggerProvider returns a new Logger2 object.
     */
    Logger2 getLogger();
}

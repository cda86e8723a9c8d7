package app.shell;

/**
 * The log service behind {@link LoggerShell}; {@link ImplRegistry#loggerClass} names its
 * implementation.
 */
public interface LoggerService {
    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    /**
     * Overload for errors that carry the exception to be logged.
     */
    void e(String tag, String message, Throwable throwable);
}

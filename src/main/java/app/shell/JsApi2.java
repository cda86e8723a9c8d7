package app.shell;

/**
 * The log service behind {@link LoggerShell}; {@link ImplRegistry#loggerClass} names its
 * implementation.
 */
public interface JsApi2 {
    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}

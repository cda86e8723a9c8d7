package app.bridge;

import com.valdanor.core.log.Logger;

import app.shell.LoggerService;

/**
 * The log service of the shells: each line goes to the app's {@link Logger} under its tag.
 */
public class LoggerImpl implements LoggerService {
    /**
     * Each method forwards unchanged, so the shells' lines appear under their own tags and levels,
     * as if the app logged them.
     */
    @Override
    public void i(String tag, String message) {
        Logger.i(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Logger.w(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Logger.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Logger.e(tag, message, throwable);
    }
}

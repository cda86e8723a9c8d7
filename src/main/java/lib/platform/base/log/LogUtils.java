package lib.platform.base.log;

import com.valdanor.core.log.Logger;

/**
 * Log lines of the platform libraries, written to the app log at info level.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        // Every line goes out at info level, whatever its severity.
        Logger.i(tag, msg);
    }
}

/*
 * Singleton with no timestamp source: getTimestamp reports the missing implementation, logs it and
 * always returns 0.
 */
package app.shell;

import app.obtedor.util.PapmUtils;

public class TimeStampShell {
    public static volatile TimeStampShell instance;

    public static TimeStampShell getInstance() {
        if (instance == null) {
            synchronized (TimeStampShell.class) {
                if (instance == null) {
                    instance = new TimeStampShell();
                }
            }
        }
        return instance;
    }

    public long getTimestamp() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("TimeStampShell", "no impl");
        // Callers get 0, not the current time.
        return 0;
    }
}

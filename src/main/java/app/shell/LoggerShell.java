/*
 * Singleton logging front that forwards to a LoggerService, built lazily from
 * ImplRegistry.loggerClass, at the matching level. The other shells send their own construction
 * errors and missing-implementation notices through it, so its own fallbacks write to
 * android.util.Log directly instead of through itself. Each log call made with no service also
 * sends a tracking report, so a missing logger yields one report per log line.
 */
package app.shell;

import android.util.Log;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

public class LoggerShell {

    public static volatile LoggerShell instance;
    @Nullable
    public LoggerService service;

    public static LoggerShell getInstance() {
        if (instance == null)
            synchronized (LoggerShell.class) {
                if (instance == null) {
                    instance = new LoggerShell();
                }
            }
        return instance;
    }

    public void logWarning(String tag, String message) {
        ensureService();
        if (service != null) {
            this.service.w(tag, message);
        } else {
            reportMissingImpl();
        }
    }

    public void logError(String tag, String message) {
        ensureService();
        if (service != null) {
            this.service.e(tag, message);
        } else {
            reportMissingImpl();
        }
    }

    public void logInfo(String tag, String message) {
        ensureService();
        if (service != null) {
            this.service.i(tag, message);
        } else {
            reportMissingImpl();
        }
    }

    /**
     * Overload the other shells use to log a failed construction together with its exception.
     */
    public void logError(String tag, String message, Throwable e) {
        ensureService();
        if (service != null) {
            this.service.e(tag, message, e);
        } else {
            reportMissingImpl();
        }
    }

    /**
     * Writes straight to the platform log, since no logger implementation is available here.
     */
    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        Log.i("LoggerShell", "no impl");
    }

    /**
     * Unlike the other shells, a construction failure is written straight to the platform log,
     * since logging it through this shell would retry the construction without end.
     */
    public final void ensureService() {
        if (service == null) {
            Class<? extends LoggerService> cl = ImplRegistry.loggerClass;
            LoggerService ins = null;
            if (cl != null) {
                try {
                    ins = cl.newInstance();
                } catch (Exception e) {
                    Log.e("App.Logger", "", e);
                }
            }
            // A null here means every later log call tries the build again and, on failure, writes
            // another platform log entry.
            service = ins;
        }
    }

}

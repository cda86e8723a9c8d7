package app.shell;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

/**
 * Logging shell used by every other shell to report its own failures, so its fallback paths can
 * call back into this class.
 */
public class LoggerShell {

    public static volatile LoggerShell instance;
    @Nullable
    public JsApi2 service;

    public static LoggerShell getInstance() {
        if (instance == null)
            synchronized (LoggerShell.class) {
                if (instance == null) {
                    instance = new LoggerShell();
                }
            }
        return instance;
    }

    public void logWarning(String key, String str) {
        ensureService();
        if (service != null) {
            this.service.w(key, str);
        } else {
            reportMissingImpl();
        }
    }

    public void logError(String key, String str) {
        ensureService();
        if (service != null) {
            this.service.e(key, str);
        } else {
            reportMissingImpl();
        }
    }

    public void logInfo(String key, String str) {
        ensureService();
        if (service != null) {
            this.service.i(key, str);
        } else {
            reportMissingImpl();
        }
    }

    /**
     * The other shells use this overload to log construction failures.
     */
    public void logError(String key, String str, Throwable e) {
        ensureService();
        if (service != null) {
            this.service.e(key, str, e);
        } else {
            reportMissingImpl();
        }
    }

    /**
     * Calls logInfo, which calls reportMissingImpl again when service is null. With no logger
     * implementation this recurses until the stack overflows.
     */
    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        logInfo("LoggerShell", "no impl");
    }

    /**
     * Unlike the other shells, a construction failure is logged through this same shell. With
     * service still null, that log call runs ensureService again and retries construction, so a
     * class that always fails recurses without end.
     */
    public final void ensureService() {
        if (service == null) {
            Class<? extends JsApi2> cl = ImplRegistry.loggerClass;
            JsApi2 ins = null;
            if (cl != null) {
                try {
                    ins = cl.newInstance();
                } catch (Exception e) {
                    logError("App.Logger", "", e);
                }
            }
            service = ins;
        }
    }

}

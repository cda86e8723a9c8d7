/*
 * Singleton front for NumberService, built lazily from ImplRegistry.numberClass. parseInt forwards
 * to it; with no implementation, it reports the gap and returns the caller's default. Only integer
 * parsing is exposed here, and getFloat is not forwarded.
 */
package app.shell;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

public class NumberShell {

    public static volatile NumberShell instance;
    @Nullable
    public NumberService service;

    public static NumberShell getInstance() {
        if (instance == null)
            synchronized (NumberShell.class) {
                if (instance == null) {
                    instance = new NumberShell();
                }
            }
        return instance;
    }

    public final void ensureService() {
        if (service == null) {
            Class<? extends NumberService> fs = ImplRegistry.numberClass;
            NumberService ins = null;
            if (fs != null) {
                try {
                    ins = fs.newInstance();
                } catch (Exception e) {
                    LoggerShell.getInstance().logError("App.Logger", "", e);
                }
            }
            // Left null after a failed build, so each parse call tries the build again.
            service = ins;
        }
    }

    public int parseInt(String s, int defaultValue) {
        ensureService();
        if (service != null) {
            return service.parseInt(s, defaultValue);
        }
        reportMissingImpl();
        // For example, parseInt("12", 0) yields 0 here when no service exists, not 12.
        return defaultValue;
    }

    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("NumberUtilsShell", "no impl");
    }
}

/*
 * Singleton front for ExpConfigService. Each lookup first builds the implementation named by
 * ImplRegistry.expConfigClass if none exists yet, then forwards the call to it. Without an
 * implementation, it reports the gap and hands back the caller's default, so a lookup returns null
 * only when the caller passes null.
 */
package app.shell;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

public class ExpConfigShell {

    public static volatile ExpConfigShell instance;

    @Nullable
    public ExpConfigService service;

    public static ExpConfigShell getInstance() {
        if (instance == null)
            synchronized (ExpConfigShell.class) {
                if (instance == null) {
                    instance = new ExpConfigShell();
                }
            }
        return instance;
    }

    public String getExpValue(String expKey, String defaultValue) {
        ensureService();
        if (service != null) {
            return service.getExpValue(expKey, defaultValue);
        } else {
            reportMissingImpl();
            // Returning defaultValue, unlike AppShell's null, keeps the caller's fallback in
            // effect.
            return defaultValue;
        }
    }

    public String getExpString(String expKey, String defaultValue) {
        ensureService();
        if (service != null) {
            return service.getExpString(expKey, defaultValue);
        } else {
            reportMissingImpl();
            return defaultValue;
        }
    }


    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        // Logged at error level, whereas AppShell logs the same gap at info.
        LoggerShell.getInstance().logError("ExpConfigShell", "no impl");
    }

    public final void ensureService() {
        if (service == null) {
            Class<? extends ExpConfigService> ec = ImplRegistry.expConfigClass;
            ExpConfigService ins = null;
            if (ec != null) {
                try {
                    ins = ec.newInstance();
                } catch (Exception e) {
                    LoggerShell.getInstance().logError("App.Logger", "", e);
                }
            }
            // A failed build stores null, so the next lookup retries it.
            service = ins;
        }
    }
}

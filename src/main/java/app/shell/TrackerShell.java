/*
 * Singleton front for TrackerService, built lazily from ImplRegistry.trackerClass; the event,
 * counter and timing methods each call ensureService and forward their arguments unchanged.
 * Without an implementation they report under their own key, error_interface_no_track_impl, which
 * differs from the other shells' key, and log at info.
 */
package app.shell;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

import java.util.Map;

public class TrackerShell {
    public static volatile TrackerShell instance;
    @Nullable
    public TrackerService service;

    /**
     * 访问此类的方法即保证此类单例
     *
     * @return 此类的唯一实例
     */
    public static TrackerShell getInstance() {
        if (instance == null)
            synchronized (TrackerShell.class) {
                if (instance == null) {
                    instance = new TrackerShell();
                }
            }
        return instance;
    }

    /**
     * The maps are passed on as given, so a null map reaches the implementation.
     */
    public void trackEvent(long useTime, Map<String, String> stringExtra, Map<String, Float> longExtra) {
        ensureService();
        if (service != null) {
            service.trackEvent(useTime, stringExtra, longExtra);
        } else {
            reportMissingImpl();
        }
    }

    public final void ensureService() {
        if (service == null) {
            Class<? extends TrackerService> sl = ImplRegistry.trackerClass;
            TrackerService ins = null;
            if (sl != null) {
                try {
                    ins = sl.newInstance();
                } catch (Exception e) {
                    LoggerShell.getInstance().logError("App.Logger", "", e);
                }
            }
            // A failed build leaves service null and is logged through LoggerShell, so every later
            // tracking call tries again and logs again.
            service = ins;
        }
    }

    /**
     * The argument order matches the service's trackCounter: count, string extras, long extras,
     * then float extras.
     */
    public void trackCounter(long useCount, Map<String, String> stringExtra,
                             Map<String, Long> longExtra, Map<String, Float> valueExtra) {
        ensureService();
        if (service != null) {
            service.trackCounter(useCount, stringExtra, longExtra, valueExtra);
        } else {
            reportMissingImpl();
        }
    }

    public void trackTiming(long aTime,Map<String, String> stringExtra,
                            Map<String, Float> valueExtra) {
        ensureService();
        if (service != null) {
            service.trackTiming(aTime, stringExtra, valueExtra);
        } else {
            reportMissingImpl();
        }
    }

    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_track_impl");
        LoggerShell.getInstance().logInfo("TrackerToolShell", "no impl");
    }

}

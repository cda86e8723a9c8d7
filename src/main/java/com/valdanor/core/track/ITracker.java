package com.valdanor.core.track;

import app.track.impl.TrackProvider;
import app.track.impl.TrackService;
import report.api.ReportEvent;
import report.api.ReportTarget;
import report.sink.ReportSink;

/**
 * The app's entry to reporting. Start-up names the {@link TrackService} class; until then, the
 * reports go to a provider that drops them.
 */
public class ITracker {
    private static final ITracker INSTANCE = new ITracker();

    /** The service class; made with its no-argument constructor on first use. */
    public volatile Class<? extends TrackService> implClass;
    /**
     * The service is rebuilt whenever implClass differs from serviceClass, so changing implClass
     * takes effect on the next call. Objects already handed out keep pointing at the old service.
     */
    private volatile TrackService service;
    private Class<?> serviceClass;

    public static ITracker getInstance() {
        return INSTANCE;
    }

    private synchronized TrackService service() {
        Class<? extends TrackService> clazz = implClass;
        if (service == null || serviceClass != clazz) {
            try {
                // Each rebuild makes a new instance; it does not go through Configuration.implOf,
                // so it is not shared with other entries.
                service = clazz == null ? new TrackProvider() : clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // This is reached only with a named class, since the TrackProvider branch is not
                // reflective. On failure, service and serviceClass keep their old values and the
                // next call tries again.
                throw new IllegalStateException("can't create " + clazz.getName(), e);
            }
            serviceClass = clazz;
        }
        return service;
    }

    /** Where PMM reports go. */
    public static ReportSink PMMReport() {
        return INSTANCE.service().getErrorReporter();
    }

    /** Where errors of the reporting itself go. */
    public static ReportEvent error() {
        return INSTANCE.service().getSender();
    }

    /** Where CMT key-value reports go. */
    public static ReportTarget cmtKV() {
        return INSTANCE.service().getBridge();
    }
}

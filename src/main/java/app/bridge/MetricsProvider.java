package app.bridge;

import androidx.annotation.NonNull;

import com.valdanor.core.track.api.IEventTrack;

import report.api.ReportEvent;
import report.api.ReportTarget;
import report.sink.ReportSink;
import app.track.impl.TrackProvider;
import app.track.impl.TrackService;

/**
 * All senders, bridges and trackers handed out share the single static sEvents provider.
 */
public class MetricsProvider  implements TrackService {

    /**
     * Static, so every MetricsProvider instance reports into the same provider.
     */
    public static final TrackProvider sEvents = new TrackProvider();

    public MetricsProvider() {
    }

    @NonNull
    @Override
    public ReportSink getErrorReporter() {
        return com.valdanor.pinduoduo.u.b_2.h();
    }

    @NonNull
    @Override
    public ReportEvent getSender() {
        // A new wrapper is made on each call, but it always wraps the same sEvents.
        return new TrackProvider.Sender(sEvents);
    }

    @NonNull
    @Override
    public ReportTarget getBridge() {
        return new TrackProvider.Bridge(sEvents);
    }

    @NonNull
    @Override
    public IEventTrack getEventTrack() {
        return new TrackProvider.EventTracker(sEvents);
    }

}

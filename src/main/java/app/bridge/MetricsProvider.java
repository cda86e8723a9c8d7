/*
 * Supplies the tracking service's reporting objects. The error reporter is the PmmReporter
 * singleton, while the sender, bridge and event tracker are built new on each call, all around one
 * shared static TrackProvider.
 */
package app.bridge;

import androidx.annotation.NonNull;

import com.valdanor.core.track.api.IEventTrack;

import report.api.ReportEvent;
import report.api.ReportTarget;
import report.sink.ReportSink;
import app.track.impl.BridgeStub;
import app.track.impl.EventTrackImpl;
import app.track.impl.SenderStub;
import app.track.impl.TrackProvider;
import com.valdanor.pinduoduo.report.PmmReporter;
import app.track.impl.TrackService;

public class MetricsProvider  implements TrackService {

    /**
     * Created once when the class loads and passed to every sender, bridge and event tracker built
     * below, so all of them work on the same provider.
     */
    public static final TrackProvider sEvents = new TrackProvider();

    public MetricsProvider() {
    }

    @NonNull
    @Override
    public ReportSink getErrorReporter() {
        return PmmReporter.getInstance();
    }

    @NonNull
    @Override
    public ReportEvent getSender() {
        return new SenderStub(sEvents);
    }

    @NonNull
    @Override
    public ReportTarget getBridge() {
        return new BridgeStub(sEvents);
    }

    @NonNull
    @Override
    public IEventTrack getEventTrack() {
        return new EventTrackImpl(sEvents);
    }

}

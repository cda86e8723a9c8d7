package app.track.impl;

/**
 * 事件发送器的空实现
 */
public class SenderStub implements report.api.ReportEvent {

    /**
     * The provider argument is neither stored nor used.
     */
    public SenderStub(TrackProvider provider) {
    }

}

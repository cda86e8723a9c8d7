package app.track.impl;

import com.valdanor.core.log.Logger;

/**
 * 事件发送器的空实现
 */
public class SenderStub implements report.api.ReportEvent {

    /**
     * The provider argument is neither stored nor used.
     */
    public SenderStub(TrackProvider provider) {
    }

    /** Errors of the reporting itself only go to the log. */
    @Override
    public void onError(String tag, String message) {
        Logger.e(tag, message);
    }

}

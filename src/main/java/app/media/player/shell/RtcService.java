package app.media.player.shell;

/**
 * The real-time-call engine's service, through which a live RTC stream gets the engine's
 * controller for its API level.
 */
public interface RtcService {
    /**
     * The native controller's handle, 0 when there is none.
     */
    long getControllerHandle(int apiLevel);
}

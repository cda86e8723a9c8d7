/*
 * Holds the URL scheme and option keys for live real-time playback, and reports the live-play API
 * level from TronMediaPlayer.
 */
package com.media.tronplayer;

public class TronRtcLivePlay {
    public static final String TAG = "TronRtcLivePlay";

    public static final String RTC_SCHEME = "webrtc://";

    public static final String RTC_LIVE_CONTROLLER_HANDLE = "rtc_live_controller_handle";

    public static final String RTC_LIVE_SESSION_ID = "rtc_live_session_id";
    /**
     * Same value as RTC_LIVE_SESSION_ID, so both names select the same key.
     */
    public static final String FORMAT_KEY_RTC_SESSION_ID = RTC_LIVE_SESSION_ID;

    public static final String RTC_LIVE_TIMEOUT_MS = "rtc_live_timeout_ms";
    public static final String RTC_LIVE_START_SIGNAL_URL = "rtc_live_start_signal_url";
    public static final String RTC_LIVE_STOP_SIGNAL_URL = "rtc_live_stop_signal_url";
    public static final String RTC_LIVE_JITTER_BUFFER_MS = "rtc_live_jitter_buffer_ms";

    /**
     * Delegates to TronMediaPlayer on each call and keeps no cached value here.
     */
    public static int getApiLevel() {
        return TronMediaPlayer.getRtcLiveApiLevel();
    }

}

/*
 * Requests audio focus through the session's AudioManager with the session's focus listener and
 * gain, logs the gain and result, and marks the session as holding focus when the request is
 * granted. Nothing happens when the session has no AudioManager.
 */
package app.player.session;

import android.media.AudioManager;

import app.util.StringHelper;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class RequestAudioFocusTask implements Runnable {
    public final PlayerSession session;

    public RequestAudioFocusTask(PlayerSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        PlayerSession session = this.session;
        AudioManager manager = session.audioManager;
        if (manager != null) {
            // STREAM_MUSIC is passed to the AudioManager as the stream type; the gain comes from the
            // session.
            int result = manager.requestAudioFocus(session.audioFocusListener, AudioManager.STREAM_MUSIC, session.audioFocusGain);
            StringBuilder sb = StringHelper.builderFrom("requestAudioFocus() ");
            sb.append(session.audioFocusGain);
            sb.append(" result : ");
            sb.append(result);
            PlayerLogger.i("PlayerSession", session.sessionTag, sb.toString());
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Only ever set to true here; a refused request leaves the earlier value in place.
                session.hasAudioFocus = true;
            }
        }
    }
}

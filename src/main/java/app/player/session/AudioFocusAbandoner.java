/*
 * Gives up the session's audio focus through its AudioManager and logs the result. The session's
 * hasAudioFocus flag is cleared only when the release is granted.
 */
package app.player.session;

import android.media.AudioManager;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class AudioFocusAbandoner implements Runnable {
    public final PlayerSession player;

    public AudioFocusAbandoner(PlayerSession player) {
        this.player = player;
    }

    @Override
    public final void run() {
        AudioManager audioManager = player.audioManager;
        if (audioManager != null) {
            int ret = audioManager.abandonAudioFocus(player.audioFocusListener);
            PlayerLogger.i("PlayerSession", player.sessionTag, "abandonAudioFocus()  result: " + ret);
            // On any other result hasAudioFocus keeps its previous value. Nothing happens at all
            // when the session has no AudioManager.
            if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.hasAudioFocus = false;
            }
        }
    }
}

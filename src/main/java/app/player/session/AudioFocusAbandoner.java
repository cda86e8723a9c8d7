package app.player.session;

import android.media.AudioManager;

import app.util.StringHelper;

/**
 * Gives up audio focus; hasAudioFocus is cleared only when the system grants the request.
 */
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
            StringHelper.logWithInt("abandonAudioFocus()  result: ", ret, "PlayerSession", player.sessionTag);
            if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.hasAudioFocus = false;
            }
        }
    }
}

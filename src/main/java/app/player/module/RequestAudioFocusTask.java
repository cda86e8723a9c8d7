/*
 * Asks the system AudioManager for focus with the module's focusListener, the music stream and
 * focusGain, and logs the result with the module's tag.
 */
package app.player.module;

import android.media.AudioManager;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class RequestAudioFocusTask
        implements Runnable {
    public final AudioFocusModule audioModule;

    @Override
    public final void run() {
        AudioFocusModule audioModule = this.audioModule;
        // With no manager no request is made, and hasAudioFocus stays as it was.
        if (audioModule.audioManager != null) {
            int result = audioModule.audioManager.requestAudioFocus(audioModule.focusListener, AudioManager.STREAM_MUSIC, audioModule.focusGain);
            PlayerLogger.i("AudioManagerModule", audioModule.tag, "requestAudioFocus() " + audioModule.focusGain + " result : " + result);
            // Only a grant sets the flag; any other result leaves it untouched instead of clearing
            // it.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioModule.hasAudioFocus = true;
            }
        }
    }

    public RequestAudioFocusTask(AudioFocusModule audioModule) {
        this.audioModule = audioModule;
    }
}

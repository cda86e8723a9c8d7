/*
 * Forwards an audio focus change from the external listener as session event -99052. The bundle
 * carries the focus change code and a flag set to true.
 */
package app.player.session;

import android.os.Bundle;

public final class AudioFocusExternalTask implements Runnable {
        public final PlayerSession.ExternalAudioFocusListener listener;
        public final int focusChange;

        public AudioFocusExternalTask(PlayerSession.ExternalAudioFocusListener listener, int focusChange) {
            this.listener = listener;
            this.focusChange = focusChange;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt("int_data", focusChange);
            // The true flag is the only difference from AudioFocusTask, which dispatches the same
            // event with false.
            bundle.putBoolean("bool_audio_focus_external", true);
            listener.getSession().eventDispatcher.dispatch(-99052, bundle);
        }
    }

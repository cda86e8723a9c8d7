/*
 * Forwards an audio focus change from the session's own listener as event -99052. The bundle
 * carries the change code and the external flag set to false.
 */
package app.player.session;

import android.os.Bundle;

public final class AudioFocusTask implements Runnable {
        public final PlayerSession.AudioFocusListener listener;
        public final int focusChange;

        public AudioFocusTask(PlayerSession.AudioFocusListener listener, int focusChange) {
            this.listener = listener;
            this.focusChange = focusChange;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt("int_data", focusChange);
            // Receivers tell this path apart from AudioFocusExternalTask only by this false flag.
            bundle.putBoolean("bool_audio_focus_external", false);
            listener.getSession().eventDispatcher.dispatch(-99052, bundle);
        }
    }

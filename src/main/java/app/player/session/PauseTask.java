/*
 * Pauses the core player and posts its return code to a PauseResultNotifier on the UI thread. When
 * no player exists, the code is -1005.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

public final class PauseTask implements Runnable {
        public final PlayerSession session;

        public PauseTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            TronMediaPlayer player = session.tronPlayer;
            int result = (player != null) ? player.pause() : -1005;
            session.runOnUiThread(new PauseResultNotifier(session, result));
        }
    }

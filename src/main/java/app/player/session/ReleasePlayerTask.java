/*
 * Releases the core player captured at construction, not whatever the session holds later, and
 * skips a null one.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

public final class ReleasePlayerTask implements Runnable {
        public final TronMediaPlayer tronPlayer;

        public ReleasePlayerTask(TronMediaPlayer tp) {
            this.tronPlayer = tp;
        }

        @Override
        public void run() {
            if (tronPlayer != null) tronPlayer.release();
        }
    }

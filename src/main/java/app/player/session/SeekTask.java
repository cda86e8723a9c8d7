/*
 * Seeks the core player to the given position and posts the return code to SeekResultTask on the
 * UI thread. When no player exists, the code is -1005.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

public final class SeekTask implements Runnable {
        public final PlayerSession session;
        public final int position;

        public SeekTask(PlayerSession s, int pos) {
            this.session = s;
            this.position = pos;
        }

        @Override
        public void run() {
            TronMediaPlayer player = session.tronPlayer;
            int result = (player != null) ? player.seekTo(position) : -1005;
            session.runOnUiThread(new SeekResultTask(session, result));
        }
    }

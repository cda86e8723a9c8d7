/*
 * Logs and applies the left and right channel volumes to the core player. When no player exists,
 * it does nothing, the log included.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class SetVolumeTask implements Runnable {
        public final PlayerSession session;
        public final float left;
        public final float right;

        public SetVolumeTask(PlayerSession s, float l, float r) {
            this.session = s;
            this.left = l;
            this.right = r;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null) {
                PlayerLogger.i("PlayerSession", session.sessionTag, "setVolumeInner: " + left + " " + right);
                session.tronPlayer.setVolume(left, right);
            }
        }
    }

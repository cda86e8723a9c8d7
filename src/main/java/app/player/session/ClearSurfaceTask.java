/*
 * Detaches the output surface from the session's core player by passing null, and does nothing
 * when no player exists.
 */
package app.player.session;

public final class ClearSurfaceTask implements Runnable {
        public final PlayerSession session;

        public ClearSurfaceTask(PlayerSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null) {
                session.tronPlayer.setSurface(null);
            }
        }
    }

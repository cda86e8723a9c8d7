/*
 * Sets the given surface as the core player's output. A null surface has the same effect as
 * ClearSurfaceTask, and nothing happens without a player.
 */
package app.player.session;

import android.view.Surface;

public final class SetSurfaceTask implements Runnable {
        public final PlayerSession session;
        public final Surface surface;

        public SetSurfaceTask(PlayerSession s, Surface surface) {
            this.session = s;
            this.surface = surface;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null) {
                session.tronPlayer.setSurface(surface);
            }
        }
    }

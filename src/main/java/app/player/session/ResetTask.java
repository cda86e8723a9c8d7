/*
 * Releases any existing core player asynchronously. It then creates a new one from the session's
 * control config and refreshes the display, in that order.
 */
package app.player.session;

public final class ResetTask implements Runnable {
        public final PlayerSession session;

        public ResetTask(PlayerSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null) {
                session.releaseTronPlayerAsync();
            }

            session.initTronPlayer(session.controlConfig);
            session.refreshDisplay();
        }
    }

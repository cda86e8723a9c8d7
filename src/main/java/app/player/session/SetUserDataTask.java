/*
 * Copies the session state's userDataEnabled flag to the core player's user-data decoder switch,
 * reading the flag when the task runs.
 */
package app.player.session;

public final class SetUserDataTask implements Runnable {
        public final PlayerSession session;

        public SetUserDataTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null) {
                session.tronPlayer.setUserDataDecoderEnabled(session.sessionState.userDataEnabled);
            }
        }
    }

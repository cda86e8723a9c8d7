/*
 * Dispatches session event -99076 with a null bundle, so receivers must not expect extras.
 */
package app.player.session;

public final class NotifyCompletionTask implements Runnable {
        public final PlayerSession session;

        public NotifyCompletionTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            session.eventDispatcher.dispatch(-99076, null);
        }
    }

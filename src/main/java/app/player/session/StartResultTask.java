/*
 * Dispatches event -99085 with a start result code under key int_start_ret. SessionReleaseTask
 * posts it with code 1 after a release.
 */
package app.player.session;

import android.os.Bundle;

public final class StartResultTask implements Runnable {
        public final PlayerSession session;
        public final int result;

        public StartResultTask(PlayerSession session, int r) {
            this.session = session;
            this.result = r;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt("int_start_ret", result);
            session.eventDispatcher.dispatch(-99085, bundle);
        }
    }

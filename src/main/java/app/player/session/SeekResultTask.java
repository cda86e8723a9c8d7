/*
 * Dispatches event -99083 with a seek return code under key int_seek_to_ret. SeekTask posts it on
 * the UI thread after each seek.
 */
package app.player.session;

import android.os.Bundle;

public final class SeekResultTask implements Runnable {
        public final PlayerSession session;
        public final int result;

        public SeekResultTask(PlayerSession session, int r) {
            this.session = session;
            this.result = r;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt("int_seek_to_ret", result);
            session.eventDispatcher.dispatch(-99083, bundle);
        }
    }

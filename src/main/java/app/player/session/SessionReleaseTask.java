/*
 * Logs the release, releases the core player asynchronously, and discards queued options. It then
 * reports start result 1 on the UI thread through StartResultTask.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class SessionReleaseTask implements Runnable {
        public final PlayerSession session;

        public SessionReleaseTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            PlayerLogger.i("PlayerSession", session.sessionTag, "release");
            session.releaseTronPlayerAsync();
            // Options queued by AddOptionTask before the release are dropped here.
            session.pendingOptions.clear();
            session.runOnUiThread(new StartResultTask(session, 1));
        }
    }

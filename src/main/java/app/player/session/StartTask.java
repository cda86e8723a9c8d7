/*
 * Records timeline event 9 with the current time and starts the core player. The finally block
 * posts the return code to StartResultNotifier on the UI thread whether start returns or throws.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class StartTask implements Runnable {
        public final PlayerSession session;

        public StartTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            int result = -998;
            try {
                // The timeline entry is written before the null check, so it is recorded even when
                // no player exists and the result is -1005.
                session.getReporterInstance().addTimelineEvent("9", System.currentTimeMillis());
                TronMediaPlayer player = session.tronPlayer;
                result = (player != null) ? player.start() : -1005;
            } catch (Exception e) {
                PlayerLogger.w("PlayerSession", session.sessionTag, "start error " + e.toString());
                session.dispatchInternalEvent(-2001, 20001);
                result = -1009;
            } finally {
                session.runOnUiThread(new StartResultNotifier(session, result));
            }
        }
    }

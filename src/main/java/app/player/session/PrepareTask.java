/*
 * Starts asynchronous preparation of the core player. The finally block posts a
 * PrepareResultNotifier to the UI thread with a result code whether preparation returns or throws.
 */
package app.player.session;

import android.util.Log;

import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class PrepareTask implements Runnable {
        public final PlayerSession session;

        public PrepareTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            // This initial value is reported only if the catch block itself fails before
            // reassigning it.
            int result = -998;
            try {
                TronMediaPlayer player = session.tronPlayer;
                result = (player != null) ? player.prepareAsync() : -1005;
            } catch (Throwable t) {
                PlayerLogger.w("PlayerSession", session.sessionTag, "prepare error " + Log.getStackTraceString(t));
                session.dispatchInternalEvent(1, -2001);
                result = -1009;
            } finally {
                session.runOnUiThread(new PrepareResultNotifier(session, result));
            }
        }
    }

/*
 * Stops the session's player, starts its asynchronous release and posts the stop result to the UI
 * thread through StopResultTask; with no player the result is -1005.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class StopPlayerTask implements Runnable {
    public final PlayerSession session;

    public StopPlayerTask(PlayerSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        int ret;
        PlayerSession session = this.session;
        PlayerLogger.i("PlayerSession", session.sessionTag, "stop");
        TronMediaPlayer player = session.tronPlayer;
        if (player != null) {
            ret = player.stop();
            // Release starts only after stop has returned its code.
            session.releaseTronPlayerAsync();
        } else {
            ret = -1005;
        }
        session.runOnUiThread(new StopResultTask(session, ret));
    }
}

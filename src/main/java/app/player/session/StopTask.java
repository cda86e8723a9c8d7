/*
 * Stops the session's core player when one is set. The session's asynchronous release is requested
 * in either case.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

public final class StopTask implements Runnable {
    public final PlayerSession session;

    public StopTask(PlayerSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        TronMediaPlayer tronPlayer = session.tronPlayer;
        if(tronPlayer != null) {
            tronPlayer.stop();
        }
        session.releaseTronPlayerAsync();
    }
}

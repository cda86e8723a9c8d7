/*
 * Calls start on the session's core player when one is set. It dispatches no result and changes no
 * session state.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

public class SilentStartTask implements Runnable {
   public final PlayerSession session;

   public SilentStartTask(PlayerSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      TronMediaPlayer tronPlayer = session.tronPlayer;
      if (tronPlayer != null) {
         tronPlayer.start();
      }
   }
}

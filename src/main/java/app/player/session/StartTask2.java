package app.player.session;

import com.media.tronplayer.TronMediaPlayer;

/**
 * Starts the core player; does nothing when it is absent.
 */
public class StartTask2 implements Runnable {
   public final PlayerSession session;

   public StartTask2(PlayerSession session) {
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

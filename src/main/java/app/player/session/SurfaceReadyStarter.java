/*
 * Performs a deferred start. It acts only when the session has flag 64 and startWhenSurfaceReady
 * is set.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public class SurfaceReadyStarter implements Runnable {
   public final PlayerSession session;

   public SurfaceReadyStarter(PlayerSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      if (this.session.hasFlag(64) && this.session.sessionState.startWhenSurfaceReady) {
         PlayerLogger.i("PlayerSession", session.sessionTag, "doStartWhenSurfaceReady");
         int ret = session.onInternalStart();
         // The flag is cleared only on a non-negative result, so a failed start leaves the
         // deferred start pending.
         if (ret >= 0) {
            session.sessionState.startWhenSurfaceReady = false;
         }
      }
   }
}

/*
 * Wraps a session in a weak reference, with an id string and an active flag.
 */
package app.player.session;

import java.lang.ref.WeakReference;

public class PlayerRef  {
   /**
    * The id is the decimal text of this wrapper's own hashCode, not the session's.
    */
   public String id = ""+hashCode();
   public WeakReference<PlayerSession> playerRef;
   public boolean active = false;

   public PlayerRef(PlayerSession player) {
      playerRef = new WeakReference<>(player);
   }
}

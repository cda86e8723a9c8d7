/*
 * Listener attached to a ListenerAttachable during the invisible check. It holds the checker and
 * the weak session reference that was being checked, and declares no methods of its own.
 */
package app.player.session;

import java.lang.ref.WeakReference;

import player.capability.ListenerAttachable;

public class InvisibleCheckCallback implements ListenerAttachable.Listener {
   public final WeakReference reference;
   public final MultiPlayingChecker checker;

   public InvisibleCheckCallback(MultiPlayingChecker checker, WeakReference reference) {
      this.checker = checker;
      this.reference = reference;
   }
}

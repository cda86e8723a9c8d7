/*
 * Lets an object accept a listener of the nested marker type, which declares no methods.
 */
package player.capability;

import androidx.annotation.NonNull;

public interface ListenerAttachable {
  interface Listener {

  }

  void attachListener(@NonNull Listener listener);
}

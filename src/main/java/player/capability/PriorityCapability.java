/*
 * A player listener that also exposes an integer priority through getPriority.
 */
package player.capability;

import player.event.PlayerListener;

public interface PriorityCapability extends PlayerListener {

  int getPriority();
}

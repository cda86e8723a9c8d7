package player.capability;

import player.event.PlayerListener;

/**
 * Capability layer
 */
public interface CapabilityListener extends PlayerListener {

}

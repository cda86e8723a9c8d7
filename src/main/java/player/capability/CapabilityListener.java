package player.capability;

import player.event2.PlayerListener;

/**
 * Capability layer
 */
public interface CapabilityListener extends PlayerListener {

}

/*
 * Capability that adds nothing to BaseCapability; it only hands the player host to its superclass.
 */
package app.player.module;

import app.player.session.PlayerHost;
import player.capability.BaseCapability;

/**
 * <p>
 * Default capability.
 */
public class DefaultModule extends BaseCapability {
    public DefaultModule(PlayerHost player) {
        super(player);
    }
}

/*
 * Exposes a frame parameter holder chosen by an int argument, plus the player properties, both
 * declared non-null.
 */
package app.player.engine;

import androidx.annotation.NonNull;

import media.av.app.player.monitor.PlayerProperties;

import media.player.param.ParamHolder;

public interface PlayerFacade {
    @NonNull
    ParamHolder getFrame(int param);
    @NonNull
    PlayerProperties getConfig();
}

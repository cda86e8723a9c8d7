/*
 * Base for player modules. It holds the player only through a weak reference and gives empty
 * event, info and extra-info callbacks for subclasses to override. The tag is taken from the
 * player's config at construction.
 */
package app.player.module;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.session.PlayerHost;
import player.event.ExtraInfoListener;
import player.event.EventListener;
import player.event.InfoListener;

import java.lang.ref.WeakReference;

public class PlayerModule implements EventListener, InfoListener, ExtraInfoListener {
    @NonNull
    public WeakReference<PlayerHost> playerRef;
    public String tag;

    public PlayerModule(@NonNull PlayerHost player) {
        this.tag = String.valueOf(hashCode());
        this.tag = player.getConfig().tag;
        this.playerRef = new WeakReference<>(player);
    }

    @Nullable
    public PlayerHost getPlayer() {
        // Returns null once the player has been collected, so callers must check on each use.
        return playerRef.get() != null ? playerRef.get() : null;
    }

    public void dispatchEvent(int what, Bundle param) {
        PlayerHost host = getPlayer();
        if (host != null) {
            // Sent as message type 1 with arg 0, and dropped when the player is gone.
            host.sendMessage(1, what, 0, param, null);
        }
    }

    @Override
    public void onEvent(int what, @Nullable Bundle param) {
    }

    @Override
    public void onInfo(int what, @Nullable Bundle param) {
    }

    @Override
    public void onExtraInfo(int what, int extra, @Nullable Bundle param) {
    }
}

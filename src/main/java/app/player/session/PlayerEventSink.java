/*
 * Holds a weak reference to the player and forwards messages to it. sendData passes 4 as the first
 * argument and sendMessage passes 1, and both do nothing once the player is gone. The constructor
 * sets the tag to the source's display name, and subclasses such as DataSourceResolver use it in
 * their logs.
 */
package app.player.session;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class PlayerEventSink {
    /**
     * Falls back to the hash code and is replaced by the source's display name in the constructor.
     */
    public String tag = ("" + hashCode());
    /**
     * Weak, so the sink does not keep the player alive; getPlayer returns null after the player
     * has been collected.
     */
    @Nullable
    public WeakReference<PlayerHost> playerRef;

    public PlayerEventSink(@NonNull PlayerHost playerHost) {
        this.tag = playerHost.getSourceInfo().displayName;
        this.playerRef = new WeakReference<>(playerHost);
    }

    @Nullable
    public PlayerHost getPlayer() {
        WeakReference<PlayerHost> weakReference = this.playerRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.playerRef.get();
    }

    public void sendData(int what, byte[] data, Bundle bundle) {
        PlayerHost player = getPlayer();
        if (player != null) {
            player.sendMessage(4, what, 0, bundle, data);
        }
    }

    public void sendMessage(int what, Bundle bundle) {
        PlayerHost player = getPlayer();
        if (player != null) {
            player.sendMessage(1, what, 0, bundle, null);
        }
    }
}

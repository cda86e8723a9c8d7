/*
 * When run, seeks the player to the stored position.
 */
package app.player.module;

import app.player.session.PlayerHost;

public final class SeekTask
        implements Runnable {
    public final PlayerHost player;
    public final long seekPosition;

    @Override
    public final void run() {
        // The long is cast to int, so a position above Integer.MAX_VALUE wraps around.
        player.seekTo((int) seekPosition);
    }

    public SeekTask(PlayerHost player, long seekPosition) {
        this.player = player;
        this.seekPosition = seekPosition;
    }
}

/*
 * Holds a reference to the one PlayControlState passed in at construction.
 */
package app.player.playinfo;

import app.player.engine.PlayControlState;

public class PlayControlHolder {
    public PlayControlState state;
    public PlayControlHolder(PlayControlState state) {
        this.state = state;
    }
}

/*
 * Adapts an info listener to the receiver-listener type so it can be passed to the player's
 * setPlayerListener; only the handler is kept.
 */
package gallery.playcontrol;

import app.player.listener.ReceiverListener;
import player.event.InfoListener;

/**
 * 持有一个 {@link InfoListener}。
 */
public class CallbackWrapper implements ReceiverListener {
    public final InfoListener handler;

    public CallbackWrapper(PlayRequestHolder holder, InfoListener handler) {
        this.handler = handler;
    }
}

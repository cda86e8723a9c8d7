/*
 * Adapts an event listener to the receiver-group type so BindListenerConsumer can hand it to the
 * player's setInfoListener; only the listener is kept.
 */
package gallery.playcontrol;

import app.player.listener.ReceiverGroup;
import player.event.EventListener;

/**
 * 持有一个 {@link EventListener}。
 */
public class ListenerWrapper implements ReceiverGroup {
    public final EventListener listener;

    public ListenerWrapper(PlayRequestHolder holder, EventListener listener) {
        this.listener = listener;
    }
}

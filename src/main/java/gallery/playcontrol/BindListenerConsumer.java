/*
 * Wires a new event handler into a holder's player: each accepted holder gets a
 * PlayerEventListener bound to this container and that holder, wrapped in a ListenerWrapper and
 * installed as the player's info listener.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 将 {@link PlayerEventListener} 通过 {@link ListenerWrapper} 注册到播放器上。
 */
public final class BindListenerConsumer implements Consumer<PlayRequestHolder> {
    /**
     * Shared by every handler this consumer creates, so they all act on the same view and
     * container state.
     */
    public final PlayerContainer container;

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        PlayerEventListener handler = new PlayerEventListener(container, playRequestHolder);
        ListenerWrapper wrapper = new ListenerWrapper(playRequestHolder, handler);
        playRequestHolder.player.setInfoListener(wrapper);
    }

    public BindListenerConsumer(PlayerContainer container) {
        this.container = container;
    }
}

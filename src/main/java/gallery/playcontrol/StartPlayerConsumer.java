/*
 * Stateless consumer calling start on the holder's player, with one shared INSTANCE; it sends no
 * play request itself, which is left to dispatch.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 通知播放器开始播放。
 */
public final class StartPlayerConsumer implements Consumer<PlayRequestHolder> {
    public static final StartPlayerConsumer INSTANCE = new StartPlayerConsumer();

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        playRequestHolder.player.start();
    }
}

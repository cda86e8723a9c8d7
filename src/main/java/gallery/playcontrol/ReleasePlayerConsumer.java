/*
 * Stateless consumer calling release on the holder's player; one shared INSTANCE serves every
 * caller because it keeps no fields.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 释放播放器
 */
public final class ReleasePlayerConsumer implements Consumer<PlayRequestHolder> {
    public static final ReleasePlayerConsumer INSTANCE = new ReleasePlayerConsumer();

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        playRequestHolder.player.release();
    }
}

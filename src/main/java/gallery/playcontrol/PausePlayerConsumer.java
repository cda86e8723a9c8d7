/*
 * Stateless consumer that pauses the player of whichever holder it receives; the one shared
 * INSTANCE serves every caller because it has no fields.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 通知播放器暂停。
 */
public final class PausePlayerConsumer implements Consumer<PlayRequestHolder> {
    public static final PausePlayerConsumer INSTANCE = new PausePlayerConsumer();

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        playRequestHolder.player.pause();
    }
}

/*
 * Sets flag 1 on the holder's player when built with true and removes it when built with false;
 * the choice is fixed at construction, so two instances cover both cases.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 根据 enabled 设置或移除播放器的标志位 1
 */
public final class ToggleModeConsumer implements Consumer<PlayRequestHolder> {
    public final boolean enabled;

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        if (enabled) {
            playRequestHolder.player.setFlags(1);
        } else {
            playRequestHolder.player.removeFlags(1);
        }
    }

    public ToggleModeConsumer(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Stateless function reporting whether a holder's player is playing; PlayerContainer maps its
 * optional holder through the shared INSTANCE and falls back to false.
 */
package gallery.playcontrol;

import com.valdanor.pinduoduo.arch.foundation.function.Function;

/**
 * 播放器是否正在播放。
 */
public final class IsPlayingFunction implements Function<PlayRequestHolder, Boolean> {
    public static final IsPlayingFunction INSTANCE = new IsPlayingFunction();

    @Override
    public Boolean apply(PlayRequestHolder playRequestHolder) {
        return playRequestHolder.player.isPlaying();
    }
}

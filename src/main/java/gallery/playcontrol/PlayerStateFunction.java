/*
 * Stateless function returning the current frame bitmap of a holder's player, for Optional-style
 * mapping like IsPlayingFunction; the shared INSTANCE holds no state.
 */
package gallery.playcontrol;

import android.graphics.Bitmap;

import com.valdanor.pinduoduo.arch.foundation.function.Function;

/**
 * 从 {@link PlayRequestHolder} 的播放器获取当前帧。
 */
public final class PlayerStateFunction implements Function<PlayRequestHolder, Bitmap> {
    public static final PlayerStateFunction INSTANCE = new PlayerStateFunction();

    @Override
    public Bitmap apply(PlayRequestHolder playRequestHolder) {
        return playRequestHolder.player.getCurrentFrame();
    }
}

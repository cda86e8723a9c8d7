/*
 * Sends a fill-mode value of 0 to the holder's player through the generic parameter call with code
 * 1001.
 */
package gallery.playcontrol;

import app.player.engine.PlayerController;
import app.player.playinfo.PlayRequestBase;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import media.player.param.DefaultParamHolder;

/**
 * 设置Player填充模式
 */
public final class SetFillModeConsumer implements Consumer<PlayRequestHolder> {
    public static final SetFillModeConsumer INSTANCE = new SetFillModeConsumer();

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        PlayerController playerController = playRequestHolder.player;
        // A new params object is built on each call, so nothing is shared between holders or
        // calls.
        DefaultParamHolder params = new PlayRequestBase();
        params.param.setInt32("int32_fill_mode", 0);
        playerController.invokeParams(1001, params);
    }
}

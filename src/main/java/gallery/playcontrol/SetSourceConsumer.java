/*
 * Builds a default bit stream from a URL, stores it on the holder and dispatches at once, so the
 * player is prepared with whatever scene and tag the holder has at that moment.
 */
package gallery.playcontrol;

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 设置 {@link PlayRequestHolder} 数据源，并调用一次 {@link PlayRequestHolder#dispatch()}
 */
public final class SetSourceConsumer implements Consumer<PlayRequestHolder> {
    public final String source;

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        BitStream.Builder builder = new BitStream.Builder();
        // Unlike SetSourceIfPresentConsumer there is no emptiness check, so a null or empty URL is
        // still wrapped and dispatched.
        builder.setPlayUrl(source);
        builder.defaultStream = true;
        playRequestHolder.stream = builder.build();
        playRequestHolder.dispatch();
    }

    public SetSourceConsumer(String source) {
        this.source = source;
    }
}

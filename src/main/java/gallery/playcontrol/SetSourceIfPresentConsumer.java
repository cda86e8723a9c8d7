/*
 * Does the same stream building and dispatch as SetSourceConsumer, but a null or empty source
 * leaves the holder's current stream untouched and sends no request.
 */
package gallery.playcontrol;

import android.text.TextUtils;

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 当传入的 source 不为空时，设置 {@link PlayRequestHolder} 的 Source。
 */
public final class SetSourceIfPresentConsumer implements Consumer<PlayRequestHolder> {
    public final String source;

    @Override
    public void accept(PlayRequestHolder holder) {
        // With an empty source the earlier stream stays, so a later dispatch would send that one
        // again.
        if (!TextUtils.isEmpty(source)) {
            BitStream.Builder builder = new BitStream.Builder();
            builder.setPlayUrl(source);
            builder.defaultStream = true;
            holder.stream = builder.build();
            holder.dispatch();
        }
    }

    public SetSourceIfPresentConsumer(String source) {
        this.source = source;
    }
}

/*
 * Holds one player controller plus the stream, scene and tag to play on it, and turns them into a
 * play request on demand. Setter consumers fill the fields, and the source consumers call dispatch
 * right after setting the stream, so scene and tag must already be set for them to reach that
 * request.
 */
package gallery.playcontrol;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.engine.PlayerController;
import app.player.playinfo.PlayRequest;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;

import java.util.Collections;

/**
 * {@link PlayRequestHolder} 管理 {@link BitStream} 流媒体流，将其组装成 {@link PlayRequest}
 * 交给 {@link PlayerController} 播放。
 */
public class PlayRequestHolder {
    @NonNull
    public final PlayerController player;
    /**
     * 流媒体流 {@link BitStream}。
     */
    @Nullable
    public BitStream stream;

    @Nullable
    public String scene;
    @Nullable
    public String tag;

    /**
     * 分发到流媒体控制器中。如果 stream 为空，就不进行派发，没有任何结果。
     */
    public void dispatch() {
        if (stream != null) {
            PlayRequest.Builder builder = new PlayRequest.Builder();
            // Scene type is fixed at 1 for every request built here.
            builder.sceneType = 1;
            // The request carries exactly one stream, the holder's current one.
            builder.h264Streams = Collections.singletonList(stream);
            // A null or empty scene or tag is skipped, leaving the builder's field untouched.
            if (!TextUtils.isEmpty(scene)) {
                builder.scene = scene;
            }
            if (!TextUtils.isEmpty(tag)) {
                builder.subBusinessId = tag;
            }
            PlayRequest request = builder.build();
            // 调取 player 播放指定流媒体内容。
            player.prepare(request);
        }
    }

    public PlayRequestHolder(@NonNull PlayerController player) {
        this.player = player;
    }
}

/*
 * Bundles the context, the video view, the request holder and the view group that holds the video,
 * which the playback listeners share; all but the context may be null, and isPlaying reports false
 * while no holder is attached.
 */
package gallery.playcontrol;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.api.VisibilityListener;
import com.valdanor.pinduoduo.arch.foundation.util.Optional;

/**
 * {@link PlayerContainer} 持有视频 View（{@link VisibilityListener} 的实现类）、
 * {@link PlayRequestHolder} 以及容纳视频的 {@link ViewGroup}。
 */
public class PlayerContainer {
    public @NonNull
    Context context;
    /**
     * 视频 View。
     */
    public @Nullable
    VisibilityListener player;

    public @Nullable
    PlayRequestHolder holder;

    public @Nullable
    ViewGroup containerView;

    public PlayerContainer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 是否正在被播放。
     */
    public boolean isPlaying() {
        // A null holder short-circuits to false instead of throwing.
        return Optional.ofNullable(holder)
            .map(IsPlayingFunction.INSTANCE)
            .orElse(false);
    }
}

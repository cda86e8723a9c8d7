/*
 * Control contract that OuterPlayController implements: listener setup, parameter and flag calls,
 * prepare with a PlayRequest, playback control, and position, duration, frame and playing-state
 * queries. getCurrentFrame is deprecated.
 */
package app.player.engine;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.listener.ReceiverGroup;
import app.player.listener.ReceiverListener;
import app.player.playinfo.PlayRequest;

import media.player.param.ParamHolder;

public interface PlayerController {

    void setPlayerListener(@Nullable ReceiverListener listener);

    int invokeParams(int flags, @NonNull ParamHolder params);

    void prepare(@NonNull PlayRequest request);

    void setFlags(int flags);

    void removeFlags(int flags);

    void setInfoListener(@Nullable ReceiverGroup group);

    @Deprecated
    @Nullable
    Bitmap getCurrentFrame();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void pause();

    void release();

    void seekTo(long pos);

    void start();
}

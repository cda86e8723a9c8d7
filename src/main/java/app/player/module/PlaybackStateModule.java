/*
 * Keeps a VideoStateManager in step with player events, pushing a player-state or target-state
 * code for each known event. It starts at player state -20000, and event -99008 returns to that
 * state, first clearing history unless the target-state option is on. Some events check the host
 * first: -99016 is ignored while looping, -99007 needs a preparing or prepared flag, and -99005
 * needs a recorded start command.
 */
package app.player.module;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import media.player.state.VideoStateManager;

/**
 * 根据播放器事件更新缓存的播放状态
 */

public class PlaybackStateModule
        extends PlayerModule {
    /**
     * Created in the constructor and afterwards only pushed to or cleared, never replaced.
     */
    @NonNull
    public VideoStateManager cacheState;

    public PlaybackStateModule(@NonNull PlayerHost player) {
        super(player);

        (cacheState = new VideoStateManager()).pushPlayerState(-20000);
    }

    @Override
    public void onEvent(int what, @Nullable Bundle param) {
        switch (what) {
            case -99118:
                cacheState.pushTargetState(-20002);
                break;
            case -99088:
                cacheState.pushPlayerState(-20008);
                break;
            case -99087:
                cacheState.pushPlayerState(-20003);
                break;
            case -99086:
                cacheState.pushPlayerState(20000);
                break;
            case -99016:
                PlayerHost host = playerRef.get();
                // A collected host or looping playback both skip pushing 20003.
                if (host != null && !host.getMediaState().looping) {
                    cacheState.pushPlayerState(20003);
                }
                break;
            case -99009:
                cacheState.pushTargetState(-20005);
                break;
            case -99008:
                // With the option on, history is kept and only the new state is pushed.
                if (!InnerPlayerGreyUtil.enableTargetStateOpt()) {
                    cacheState.clearStates();
                }
                cacheState.pushPlayerState(-20000);
                break;
            case -99007:
                PlayerHost player = playerRef.get();
                if (player != null) {
                    // Either flag under param key 103 is enough; with neither, -99007 leaves the
                    // target state alone.
                    boolean hasPrepared = ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_has_preparing")
                            || ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_has_prepared");
                    if (hasPrepared) {
                        cacheState.pushTargetState(-20004);
                    }
                }
                break;
            case -99005:
                PlayerHost seekHost = playerRef.get();
                if (seekHost != null) {
                    boolean enable = ((DefaultParamHolder) seekHost.getParam(103)).param.getBoolean("bool_has_start_command");
                    // Target 20002 is pushed only once a start command has been recorded.
                    if (enable) {
                        cacheState.pushTargetState(20002);
                    }
                }
                break;
            case -99004:
                cacheState.pushTargetState(20001);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfo(int what, @Nullable Bundle param) {
    }
}

package app.player.session;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.misc.IMediaDataSource;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

import media.player.param.ParamHolder;
import player.report.PlayerReporter;
import player.state.PlayerState;

import java.util.List;

/**
 * Session contract that listeners use to reach the player, report, and post messages.
 */
public interface PlayerHost {

    @NonNull
    SourceInfo getSourceInfo();

    boolean isInitialized();

    boolean isPlaying();

    @NonNull
    PlayerState.MediaState getMediaState();

    long getBufferPercentage();

    boolean isMute();

    @NonNull
    PlayerReporter getReporter();

    /**
     * Runs the action on the main thread.
     */
    void runOnMain(@NonNull Runnable action);

    TronMediaPlayer getTronPlayer();

    long getDuration();

    @Nullable
    String getUrl();

    int getState();

    void reset();

    void stop();

    void pause();

    void resume();

    void destroy();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVolume(float leftVolume, float rightVolume);

    void setSource(@Nullable String url, boolean isVendor, boolean isHigh);

    void addOption(@NonNull PlayerOption option);

    void applyOptions(@Nullable List<PlayerOption> playerOptions, @Nullable PlayerOption externalOption);

    /**
     * Listeners use what=1 for events and what=4 for data payloads.
     */
    void sendMessage(int what, int arg1, int arg2, @Nullable Bundle extra, @Nullable byte[] data);

    /**
     * This can throw, so callers must handle failure.
     */
    void setSourceConfig(@NonNull SourceConfig config) throws Exception;

    void post(@NonNull Runnable r);

    public void setState(int state);

    /**
     * Records a state of the given kind (kind 1: playback; 20000 prepared, negative values the
     * error or exception that stopped it).
     */
    void updateState(int kind, int state);

    /**
     * Drops the session's source and state, after an error that came once the player was prepared.
     */
    void clearSession();

    void releasePlayer();

    @NonNull
    Config getConfig();

    /**
     * The address of the player core that is current; messages of another core are dropped.
     */
    @Nullable
    String getCoreAddress();

    int seekTo(int positionMs);

    /**
     * The stream's codec data (SPS/PPS) for creating its decoder before the source is opened.
     */
    void setPreCreateCodecInfo(@Nullable String spsPps, boolean isH265, boolean isVideoSource);

    /**
     * The session's log tag and player type (0 and 2 live, 1 video, 3 audio).
     */
    class Config {
        public String tag;
        public int type;
    }


    /**
     * Plain holder describing a source; its fields are public and unchecked.
     */
    class SourceConfig {
        public String url;
        public int flags;
        public int type;
        public IMediaDataSource dataSource;
        public int fileDescriptor;
    }

    /**
     * Returns the live holder at index.
     */
    @NonNull
    ParamHolder getParam(int index);

    /**
     * Returns a copy, so changes to it do not affect the session.
     */
    @NonNull
    ParamHolder getParamCopy(int index);
}

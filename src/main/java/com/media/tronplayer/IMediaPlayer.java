package com.media.tronplayer;

import android.view.Surface;

import androidx.annotation.Nullable;

import com.media.tronplayer.misc.IMediaDataSource;
import com.media.tronplayer.misc.ITrackInfo;

import java.io.IOException;

/**
 * Playback contract shared by player implementations; times are in milliseconds.
 */
public interface IMediaPlayer {
    public void setDataSource(@Nullable IMediaDataSource datasource);

    /**
     * Unspecified media player error.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died.
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;


    /**
     * Negative error codes mirror the framework MediaPlayer extras, so callers can treat both
     * players alike.
     */
    public static final int MEDIA_ERROR_IO = -1004;

    public static final int MEDIA_ERROR_MALFORMED = -1007;

    /**
     * Uses the most negative int so it cannot clash with any other error code here.
     */
    public static final int MEDIA_ERROR_SYSTEM = Integer.MIN_VALUE;

    public static final int MEDIA_ERROR_TIMED_OUT = -110;

    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    /**
     * Unspecified media player info.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
   /** The player just pushed the very first video frame for rendering
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /** MediaPlayer is temporarily pausing playback internally in order to
     * buffer more data.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /** MediaPlayer is resuming playback after filling buffers.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;


    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;

    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    public static final int MEDIA_INFO_AUDIO_DECODED_START = 10003;

    public static final int MEDIA_INFO_VIDEO_DECODED_START = 10004;

    public static final int MEDIA_INFO_OPEN_INPUT = 10005;

    public static final int MEDIA_INFO_FIND_STREAM_INFO = 10006;

    public static final int MEDIA_INFO_COMPONENT_OPEN = 10007;

    public static final int MEDIA_INFO_VIDEO_SEEK_RENDERING_START = 10008;

    public static final int MEDIA_INFO_AUDIO_SEEK_RENDERING_START = 10009;

    //收到滑动方向后，准备好第一帧时的通知
    public static final int MEDIA_INFO_VIDEO_FIRST_START = 10010;

    /**
     * 是bufferingEnd成功还是失败
     */
    public static final int BUFFERING_END_SUCC = 1;
    /**
     * Negative values mark failure and positive values success; magnitude 2 marks a buffering end
     * caused by a seek.
     */
    public static final int BUFFERING_END_ERROR = -1;
    public static final int BUFFERING_END_SEEK_SUCC = 2;
    public static final int BUFFERING_END_SEEK_ERROR = -2;

    /**
     * Shares the value 2 with no other info code here, but MEDIA_INFO_UNKNOWN and
     * BUFFERING_END_SUCC both use 1; read the code only together with its message type.
     */
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    public static final int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE = 10100;

    //SEI视频数据
    public static final int MEDIA_DATA_SEI = -77001;

    //YUV视频数据
    public static final int MEDIA_DATA_YUV = -77002;

    //PCM音频数据
    public static final int MEDIA_DATA_PCM = -77003;

    /**
     * May accept null, so implementations must handle a missing path.
     */
    void setDataSource(@Nullable String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Async API call
     */
    int prepareAsync() throws IllegalStateException;

    int start() throws IllegalStateException;

    int stop() throws IllegalStateException;

    int pause() throws IllegalStateException;

    boolean isCorePaused()throws IllegalStateException;

    //Seek , mill-second
    int seekTo(long msec) throws IllegalStateException;

    boolean isPlaying();

    /**
     * @return current position, mill-second
     */
    public long getCurrentPosition(boolean precise);

    /**
     * @return media file duration, milli-second
     */
    long getDuration();

     /**
     * @return  vidoe sar_den
     */
    int getVideoSarDen();

    /**
     * @return  vidoe sar_num
     */
    int getVideoSarNum();

    /**
     * Call it after setDataSource
     * @return source url
     */
    String getDataSource();

    /**
     * Call it after setDataSource
     */
    ITrackInfo[] getTrackInfo();

    /**
     * Call it after setDataSource
     * @return video height
     */
    int getVideoHeight();

    /**
     * Call it after setDataSource
     * @return video width
     */
    int getVideoWidth();

    void setLooping(boolean isLooping);

    boolean isLooping();

    void setVolume(float leftVolume, float rightVolume);

    /**
     * Returns an int status rather than void, unlike reset.
     */
    int release();

    void reset();

    void setSurface(@Nullable Surface surface);

    void setBusinessInfo(@Nullable String info, @Nullable String uuid);

    /**
     * Blocking call
     */
    void prepare() throws IOException, IllegalStateException;
}

/*
 * Java side of a native media player. Static code loads the native libraries once per process,
 * records how far loading got in a failure code, and caches capability flags and the player
 * version in PlayerCapabilityCache so later queries can be answered without native calls. Each
 * instance loads the libraries, runs the one-time native init, builds an event handler on a
 * looper, and then calls native_setup with a WeakReference to itself. Native code calls back
 * through the static postEventFromNative, onNativeInvoke and onSelectCodec. Each callback resolves
 * that reference and hands work to the handler or the IMessenger. start and prepare record a begin
 * time in mTimeMap, and matching native events record the elapsed time.
 */
package com.media.tronplayer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.annotations.AccessedByNative;
import com.media.tronplayer.annotations.CalledByNative;
import com.media.tronplayer.misc.CodecNameCache;
import com.media.tronplayer.misc.CodecNameParser;
import com.media.tronplayer.misc.IMediaDataSource;
import com.media.tronplayer.misc.TronTrackInfo;
import com.media.tronplayer.net.PlayerDNSProxy;
import com.media.tronplayer.property.CoreParameter;
import com.media.tronplayer.property.ICoreParameter;
import com.media.tronplayer.source.CoreDataSource;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pdd_media_core.PDDMCBase.TronApi;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;
import app.shell.NumberShell;
import media.tronav.TronAVLoader;
import app.util.task.LatchCountDownTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Playback control is delegated to native methods bound to the native player that native_setup
 * creates. The Java side keeps only the data source path, the listener, the event handler and the
 * timing records.
 */
public final class TronMediaPlayer extends AbstractMediaPlayer {
    private static final String TAG = "TronMediaPlayer";

    /**
     * Stored into sLibLoadFailedCode when TronApi.loadTronLib() succeeds inside loadLibrariesOnce.
     * It is cleared back to 0 once the tronplayer library has loaded.
     */
    public static final int LOAD_PLAYER_FAILED = 10;

    /**
     * Event codes arrive as "what" in postEventFromNative and are forwarded unchanged to the
     * messenger. saveTime reads only MEDIA_PREPARED and MEDIA_INFO, and MEDIA_INFO alone can
     * trigger a restart.
     */
    public static final int MEDIA_NOP = 0;
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int MEDIA_SET_VIDEO_SAR = 10001;
    public static final int MEDIA_TIMED_TEXT = 99;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_EXCEPTION = 160;
    public static final int MEDIA_INFO = 200;
    /**
     * These two values double as OnNativeInvokeListener event ids. Frame and sample data therefore
     * arrive through onNativeInvoke, with the Bundle as payload.
     */
    public static final int MEDIA_YUV_DATA = 3000;
    public static final int MEDIA_PCM_DATA = 4000;

    public static final int MEDIA_USER_DEFINED_DATA = 300;
    public static final int MEDIA_PROGRESS = 7;

    /**
     * Fields annotated AccessedByNative are read or written by native code through JNI, so their
     * names and types must stay as declared.
     */
    @AccessedByNative
    private int mNativeSurfaceTexture;

    @SuppressWarnings("unused")
    @AccessedByNative
    private int mListenerContext;

    /**
     * handleEventCallback reads this handle and treats 0 as a player with no native counterpart,
     * dropping the message.
     */
    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeMediaPlayer;

    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeAndroidIO;

    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeMediaDataSource;

    /**
     * Set only by setDataSource(String). The IMediaDataSource and fd paths leave it unchanged.
     * onNativeInvoke uses it to fill a missing file_name for CTRL_GET_DIRECT_IP.
     */
    private String mDataSource;

    /**
     * Returned as-is by the size getters. reset() zeroes the width and height here but leaves the
     * SAR pair untouched.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;

    /**
     * Receives every forwarded event and native invoke callback. While it is null, those events
     * are dropped, and onNativeInvoke falls back to returning false.
     */
    @Nullable
    private IMessenger mMessenger;

    /**
     * Built in initPlayer on the constructing thread's looper, or on the main looper otherwise.
     * While it is null, native events and the posted HTTP/TCP notifications are dropped.
     */
    @Nullable
    private ThreadHandler mEventPddHandler;

    private volatile String LOG_PREFIX = "";

    /**
     * Each entry maps a timer name to a two-slot array of {begin epoch ms, elapsed ms}. A running
     * timer has begin > 0 and elapsed 0. A finished timer has begin 0 and elapsed set.
     */
    private ConcurrentHashMap<String, Long[]> mTimeMap = new ConcurrentHashMap<String, Long[]>();

    /**
     * These keys are the two timers this class fills: START_TIME_DURATION runs from start() to
     * first video rendering, and PREPARED_TIME_DURATION runs from prepare/prepareAsync to
     * MEDIA_PREPARED.
     */
    public static final String START_TIME_DURATION = "start_time_duration";
    public static final String PREPARED_TIME_DURATION = "prepared_time_duration";

    /**
     * The hex string of the native core player address, read once right after native_setup. When
     * the grey switch is on, it is attached to every forwarded message so receivers can tell
     * players apart.
     */
    @Nullable
    private String mCorePlayerAddr;

    public static final String FST_REALLY_START_DUR = "fst_really_start_dur";
    public static final String FIRST_VIDEO_FRAME_RENDERING_DURATION = "first_video_frame_rendering_duration";

    /**
     * The default loader, used by the no-argument constructor and whenever loadLibrariesOnce is
     * given null. It resolves library names through System.loadLibrary.
     */
    private static final TronLibLoader sLocalLibLoader = new TronLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    /**
     * Volatile so the unsynchronized fast path in loadLibrariesOnce sees the write made under the
     * class lock. It is set true only after the tronplayer library load returns without throwing.
     */
    private static volatile boolean mIsLibLoaded = false;

    /**
     * Return the code of load player failed.
     */
    public static int getLibLoadFailedCode() {
        // Returns the stage code left by the last loading attempt, or 0 after success. A non-zero
        // value tells how far loading got before it threw.
        return sLibLoadFailedCode;
    }

    /**
     * During loadLibrariesOnce this moves through 3 (started), 4 (yuv library loaded) and
     * LOAD_PLAYER_FAILED (tron library loaded). If the tron library fails while the code is 4, it
     * takes TronApi's own failure code instead. It is reset to 0 once tronplayer loads.
     */
    private static volatile int sLibLoadFailedCode = 0;

    /**
     * Return the native RTC live api level, or 0 if the player library is not loaded.
     */
    public static int getRtcLiveApiLevel() {
        // Load errors are logged and swallowed here. The native query runs only when the flag
        // confirms the library is present, because calling an unbound native method would throw.
        try {
            loadLibrariesOnce(sLocalLibLoader);
        } catch (Throwable e) {
            // This logging pattern repeats throughout the class. ensureService() resolves the
            // logger implementation, and when none is bound the call is reported instead of
            // logged.
            LoggerShell logger = LoggerShell.getInstance();
            logger.ensureService();
            LoggerService impl = logger.service;
            if (impl != null) {
                impl.i(TAG, "load failed");
            } else {
                logger.reportMissingImpl();
            }
        }

        if (mIsLibLoaded)
            return _getRtcLiveApiLevel();
        return 0;
    }

    public static final int PROPV_DECODER_UNKNOWN = 0;
    public static final int PROPV_DECODER_AVCODEC = 1;
    public static final int PROPV_DECODER_MEDIACODEC = 2;
    public static final int PROPV_DECODER_VIDEOTOOLBOX = 3;

    /**
     * Property ids are passed to the native getters and setters. getProperty always reads
     * PROP_FLOAT ids with getPropertyFloat and PROP_INT64 ids with getPropertyLong.
     */
    public static final int PROP_FLOAT_VIDEO_DECODE_FRAMES_PER_SECOND = 10001;
    public static final int PROP_FLOAT_VIDEO_OUTPUT_FRAMES_PER_SECOND = 10002;
    public static final int PROP_FLOAT_PLAYBACK_RATE = 10003;
    public static final int PROP_FLOAT_AVDELAY = 10004;
    public static final int PROP_FLOAT_AVDIFF = 10005;
    public static final int PROP_FLOAT_PLAYBACK_VOLUME = 10006;
    public static final int PROP_FLOAT_DROP_FRAME_RATE = 10007;

    public static final int PROP_FLOAT_ADJUST_MIN_RATE = 20501;
    public static final int PROP_FLOAT_ADJUST_MAX_RATE = 20502;

    public static final int PROP_INT64_SELECTED_VIDEO_STREAM = 20001;
    public static final int PROP_INT64_SELECTED_AUDIO_STREAM = 20002;
    public static final int PROP_INT64_VIDEO_DECODER = 20003;
    public static final int PROP_INT64_AUDIO_DECODER = 20004;
    public static final int PROP_INT64_VIDEO_CACHED_DURATION = 20005;
    public static final int PROP_INT64_AUDIO_CACHED_DURATION = 20006;
    public static final int PROP_INT64_VIDEO_CACHED_BYTES = 20007;
    public static final int PROP_INT64_AUDIO_CACHED_BYTES = 20008;
    public static final int PROP_INT64_VIDEO_CACHED_PACKETS = 20009;
    public static final int PROP_INT64_AUDIO_CACHED_PACKETS = 20010;
    public static final int PROP_INT64_SELECTED_TIMEDTEXT_STREAM = 20011;

    public static final int PROP_INT64_BIT_RATE = 20100;
    public static final int PROP_INT64_VARIABLE_BIT_RATE = 20110;
    public static final int PROP_INT64_AVERAGE_BIT_RATE = 20111;

    public static final int PROP_INT64_REPORT_QOE_PREPARE_TIME = 20114;
    public static final int PROP_INT64_REPORT_QOE_START_TIME = 20115;
    public static final int PROP_INT64_REPORT_ON_VIDEO_DISPLAYED_TIME = 20116;
    public static final int PROP_INT64_REPORT_ENTER_BACKGROUND_TIME = 20117;
    public static final int PROP_INT64_REPORT_ENTER_FOREGROUND_TIME = 20118;

    public static final int PROP_INT64_REPORT_IS_APP_DEBUG = 20120;
    public static final int PROP_INT64_REPORT_ENABLE_FADE_SET = 20121;
    public static final int PROP_INT64_REPORT_IN_BACKGROUND = 20122;
    public static final int PROP_INT64_REPORT_ENABLE_FADE_SET_LEVEL = 20123;

    public static final int PROP_INT64_TCP_SPEED = 20200;
    public static final int PROP_INT64_ASYNC_STATISTIC_BUF_BACKWARDS = 20201;
    public static final int PROP_INT64_ASYNC_STATISTIC_BUF_FORWARDS = 20202;
    public static final int PROP_INT64_ASYNC_STATISTIC_BUF_CAPACITY = 20203;
    public static final int PROP_INT64_TRAFFIC_STATISTIC_BYTE_COUNT = 20204;
    public static final int PROP_INT64_CACHE_STATISTIC_PHYSICAL_POS = 20205;
    public static final int PROP_INT64_CACHE_STATISTIC_FILE_FORWARDS = 20206;
    public static final int PROP_INT64_CACHE_STATISTIC_FILE_POS = 20207;
    public static final int PROP_INT64_CACHE_STATISTIC_COUNT_BYTES = 20208;
    public static final int PROP_INT64_LOGICAL_FILE_SIZE = 20209;
    public static final int PROP_INT64_SHARE_CACHE_DATA = 20210;
    public static final int PROP_INT64_IMMEDIATE_RECONNECT = 20211;

    public static final int PROP_INT64_LATEST_SEEK_LOAD_DURATION = 20300;

    public static final int PROP_INT64_LOW_LATENCY_MODE = 20401;
    public static final int PROP_INT64_PLAY_POSITION_NOTIFY_INTERVAL = 20402;
    public static final int PROP_INT64_PLAY_POSITION_NOTIFY_ENABLED = 20403;
    public static final int PROP_INT64_PLAY_LOOP = 20404;
    public static final int PROP_INT64_PLAY_INFINITE_LOOP = 20405;
    public static final int PROP_INT64_VIDEO_BITRATE = 20406;
    public static final int PROP_INT64_DECODE_AVG_TIME = 20700;
    public static final int PROP_INT64_DECODE_FRAME_CNT = 20701;
    public static final int PROP_INT64_RENDER_FRAME_CNT = 20702;

    public static final int PROP_INT64_REPORT_VIDEO_FAST_FORWARD_DURATION = 20644;
    public static final int PROP_INT64_CORE_PLAYER_ADDR  = 20645;

    public static final int PROP_INT64_LAS_BEST_BITRATE = 20630;
    public static final int PROP_INT64_LAS_CUR_BITRATE = 20631;
    public static final int PROP_INT64_LAS_BUFFER_SPEED = 20632;

    public static final int PROP_INT64_MEDIA_INFO_VIDEO_RENDERING_START = 12138;
    public static final int PROP_INT64_MEDIA_PREPARED = 12139;
    public static final int PROP_INT64_START_TIME = 12140;
    public static final int SDL_FCC_YV12 = 0x32315659; // YV12
    public static final int SDL_FCC_RV32 = 0x33325652; // RGB32
    public static final int SDL_FCC_RV16 = 0x36315652; // RGB16

    public static final int PROP_INT64_PREPARE_TIME = 12141;

    public static final int PROP_FLOAT_AVG_TCP_SPEED = 12142;
    public static final int PROP_FLOAT_GOP = 12143;
    public static final int PROP_INT64_QOE_START_TIME = 12145;

    public static final int PROP_INT64_TCP_CONN_DUR = 12150;
    public static final int PROP_INT64_DNS_TYPE = 12158;
    public static final int PROP_INT64_HTTP_OPEN_DUR = 12155;
    public static final int PROP_INT64_CUR_AUDIO_VALUE = 12162;
    public static final int PROP_INT64_IP_FAMILY= 12160;
    public static final int PROP_INT64_VCODEC_HEVC = 30001;

    /**
     * Holds the player only weakly, so messages still queued on the handler do not keep a
     * discarded player alive. Returning true marks each message as consumed.
     */
    public static class EventCallback implements Handler.Callback {
        private final WeakReference<TronMediaPlayer> mWeakPlayer;

        public EventCallback(TronMediaPlayer mp) {
            mWeakPlayer = new WeakReference<TronMediaPlayer>(mp);
        }

        @Override
        public boolean handleMessage(Message msg) {
            TronMediaPlayer.handleEventCallback(mWeakPlayer, msg);
            return true;
        }
    }

    /**
     * The event and control ids here are the "what" values that native code passes to
     * onNativeInvoke, and the ARG_ strings are keys into its Bundle.
     */
    public interface OnNativeInvokeListener {

        public static final String ARG_ERROR = "error";
        public static final String ARG_FAMILIY = "family";
        public static final String ARG_FD = "fd";
        public static final String ARG_FILE_SIZE = "file_size";
        public static final String ARG_HTTP_CODE = "http_code";
        public static final String ARG_IP = "ip";
        public static final String ARG_OFFSET = "offset";
        public static final String ARG_PORT = "port";
        public static final String ARG_RETRY_COUNTER = "retry_counter";
        public static final String ARG_URL = "url";
        public static final String ARG_SEGMENT_INDEX = "segment_index";

        public static final String YUV_DATA = "yuv";
        public static final String PCM_DATA = "pcm";

        public static final int EVENT_YUV_DATA = MEDIA_YUV_DATA;
        public static final int EVENT_PCM_DATA = MEDIA_PCM_DATA;
        public static final int EVENT_WILL_HTTP_OPEN = 1;
        public static final int EVENT_DID_HTTP_OPEN = 2;
        public static final int EVENT_WILL_HTTP_SEEK = 3;
        public static final int EVENT_DID_HTTP_SEEK = 4;

        public static final int CTRL_WILL_TCP_OPEN = 0x20001;
        public static final int CTRL_DID_TCP_OPEN = 0x20002;
        public static final int CTRL_WILL_HTTP_OPEN = 0x20003;
        public static final int CTRL_WILL_LIVE_OPEN = 0x20005;
        public static final int CTRL_WILL_CONCAT_RESOLVE_SEGMENT = 0x20007;

        public static final int CTRL_GET_DIRECT_IP  = 0x20009;
        public static final int CTRL_GET_HIJACK_INFO  = 0x20010;
        public static final int CTRL_302_WHITE_HOST  = 0x20011;

        public static final int SELECT_CODEC = 0x40000;
    }

    /**
     * Returns the codec name for native code to use for the given MIME type, profile and level. A
     * null result means no choice was made.
     */
    public interface OnMediaCodecSelectListener {
        @Nullable
        String onMediaCodecSelect(@Nullable IMediaPlayer mp, @NonNull String mimeType, int profile, int level);
    }

    /**
     * This is the selector that onSelectCodec always uses. The profile and level are only logged;
     * only the MIME type affects the choice.
     */
    public static class DefaultMediaCodecSelector implements OnMediaCodecSelectListener {
        public static final DefaultMediaCodecSelector sInstance = new DefaultMediaCodecSelector();

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            LoggerShell logger = LoggerShell.getInstance();
            String selectMessage = String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType, profile, level);
            logger.ensureService();
            LoggerService impl = logger.service;
            if (impl != null) {
                impl.i(TAG, selectMessage);
            } else {
                logger.reportMissingImpl();
            }

            // The lookup is cached per MIME type. On a miss, the name is parsed once and stored,
            // so later calls for the same type skip CodecNameParser. For example, a first call for
            // a given type parses and caches the name, and the second call logs "get Cached
            // CodecName:" and returns the stored value.
            String resCodecName = CodecNameCache.getInstance().getCachedCodecName(mimeType);
            if (!TextUtils.isEmpty(resCodecName)) {
                LoggerShell cacheLogger = LoggerShell.getInstance();
                String cacheMessage = "get Cached CodecName:" + resCodecName;
                cacheLogger.ensureService();
                LoggerService cacheImpl = cacheLogger.service;
                if (cacheImpl != null) {
                    cacheImpl.i(TAG, cacheMessage);
                } else {
                    cacheLogger.reportMissingImpl();
                }
            } else {
                // Whatever the parser returns is cached, and an empty result is looked up again on
                // the next call, because the cache hit test uses TextUtils.isEmpty.
                resCodecName = CodecNameParser.parseCodecName(mimeType);
                CodecNameCache.getInstance().cacheCodecName(mimeType, resCodecName);
            }
            return resCodecName;
        }
    }

    private static ConcurrentHashMap<Integer, String> sVersionMap = new ConcurrentHashMap<>(2);
    /**
     * The library load is only scheduled on a worker here. The value returned is whatever
     * innerUpdatePlayerCapabilityCache last stored, so it may be stale or empty until that
     * background work has run.
     */
    public static String getVersion(int versionId){
        loadSoAsync();

        return PlayerCapabilityCache.getMMKVPlayerVersion();
    }

    /**
     * Calls native code directly, so the player library must already be loaded; otherwise the call
     * throws UnsatisfiedLinkError.
     */
    public static String playerVersion(int versionId) {
        return _getVersion(versionId);
    }

    /**
     * Constructs the player with the default System.loadLibrary loader.
     */
    public TronMediaPlayer() {
        this(sLocalLibLoader);
    }

    /**
     * All loading and native setup happen in initPlayer. An error from the tronplayer load
     * propagates out of this constructor.
     */
    public TronMediaPlayer(TronLibLoader libLoader) {
        initPlayer(libLoader);
    }

    /**
     * Instance native methods act on the native player that native_setup creates in initPlayer.
     * They must not be called on a player whose construction failed.
     */
    private native void _setVideoSurface(Surface surface);

    @Override
    public native long getCurrentPosition(boolean accurate);

    @Override
    public native long getDuration();

    @Override
    public native boolean isPlaying();

    @Override
    public native int seekTo(long msec) throws IllegalStateException;

    @Override
    public native void setVolume(float leftVolume, float rightVolume);

    private native Bundle _getMediaMeta();

    private native Bundle _getTrackerBundle();

    private native void _setLoopCount(int loopCount);

    private native int _getLoopCount();

    private static native boolean isSupportCapability(int capabilityId);

    private native int _pause() throws IllegalStateException;

    private native int _stop() throws IllegalStateException;

    public native int _prepareAsync() throws IllegalStateException;

    private native void _reset();

    /**
     * Passes an option straight to native code. Category is one of the OPT_CATEGORY_* values;
     * setLooping, for example, writes "loop" under OPT_CATEGORY_PLAYER.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, float value) {
        _setOption(category, name, value);
    }

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int OPT_CATEGORY_PRELOADER_NET = 5;

    private native void _setFrameAtTime(String path, long start_time_us, long end_time_us, int num, int definition) throws IllegalArgumentException, IllegalStateException;

    private native void _setOption(int category, String name, String value);
    private native void _setOption(int category, String name, long value);
    private native void _setOption(int category, String name, float value);

    private native void _setPropertyLong(int id, long value);
    private native void _setPropertyFloat(int id, float value);
    private native void _setPreCreateCodecInfo(String codecName, boolean decodeParams, boolean factory);
    private static native void _preCreateMediaCodec(@NonNull String[] mediacodecName);
    private static native String _getVersion(int versionId);
    private static native int _getRtcLiveApiLevel();


    private native float _getPropertyFloat(int id, float defaultValue);
    private native long _getPropertyLong(int id, long defaultValue);
    private native void _setUserDataDecoderEnabled(int enabled) throws IllegalStateException;

    /**
     * Receives the WeakReference that native code passes back as weakThiz in every static
     * callback. That reference is what lets callbacks find this instance without a strong
     * reference.
     */
    private native void native_setup(Object inTronMediaPlayer_this);
    private native void native_finalize();

    public static native void native_setLogLevel(int level);

    public native void _setDataSource(String path, String[] keys, String[] values) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    public native void _setDataSource(IMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException;

    public static final int TRON_LOG_UNKNOWN = 0;
    public static final int TRON_LOG_DEFAULT = 1;
    public static final int TRON_LOG_VERBOSE = 2;
    public static final int TRON_LOG_DEBUG = 3;
    public static final int TRON_LOG_INFO = 4;
    public static final int TRON_LOG_WARN = 5;
    public static final int TRON_LOG_ERROR = 6;
    public static final int TRON_LOG_FATAL = 7;
    public static final int TRON_LOG_SILENT = 8;

    /**
     * Process-wide native initialisation, guarded by initNativeOnce so it runs a single time.
     */
    private static native void native_init();

    /**
     * Queries native code directly and needs the library loaded. isSupportAVCapability answers
     * from the cache instead.
     */
    public static boolean supportCapability(int capabilityId) {
        return isSupportCapability(capabilityId);
    }

    private static volatile boolean mIsNativeInitialized = false;

    /**
     * The flag is set only after native_init returns. If native_init throws, the flag stays false
     * and the next construction retries.
     */
    private static void initNativeOnce() {
        synchronized (TronMediaPlayer.class) {
            if (!mIsNativeInitialized) {
                native_init();
                mIsNativeInitialized = true;
            }
        }
    }

    /**
     * Queries native capability ids 3001, 3002, 3003, 3004 and 3006 and version id 0, and writes
     * them into PlayerCapabilityCache, where isSupportAVCapability and getVersion read them. It
     * must run only after tronplayer has loaded.
     */
    private static void innerUpdatePlayerCapabilityCache() {
        PlayerCapabilityCache.setMMKVCapability("support_hevc", isSupportCapability(3001));
        PlayerCapabilityCache.setSupportRtmp(isSupportCapability(3002));
        PlayerCapabilityCache.setSupportMP3(isSupportCapability(3003));
        PlayerCapabilityCache.setMMKVCapability("support_soft_hevc", isSupportCapability(3004));
        PlayerCapabilityCache.setSupportPCM(isSupportCapability(3006));
        PlayerCapabilityCache.setMMKVPlayerVersion(PlayerCapabilityCache.PLAYER_VERSION, _getVersion(0));
    }

    /**
     * Uses double-checked locking: the volatile fast check skips everything once loading has
     * succeeded, and the synchronized block ensures only one thread loads. The yuv and tron
     * library loads only affect the failure code. A throw from the tronplayer load propagates,
     * leaving the flag false so the next call retries.
     */
    public static void loadLibrariesOnce(TronLibLoader libLoader) {
        if (mIsLibLoaded) {
            return;
        }

        synchronized (TronMediaPlayer.class) {
            if (!mIsLibLoaded) {
                // A null loader falls back to the default System.loadLibrary loader.
                if (libLoader == null)
                    libLoader = sLocalLibLoader;

                LoggerShell logger = LoggerShell.getInstance();
                logger.ensureService();
                LoggerService impl = logger.service;
                if (impl != null) {
                    impl.w(TAG, "load player begin");
                } else {
                    logger.reportMissingImpl();
                }
                // Marks that loading has started, unless initPlayer already recorded a stage.
                if (sLibLoadFailedCode == 0) {
                    sLibLoadFailedCode = 3;
                }

                // loadYuvLibrary returning true means success, which advances the stage to 4. A
                // failure is only logged.
                if (PlaybackStateCompatApi21.loadYuvLibrary()) {
                    sLibLoadFailedCode = 4;
                } else {
                    LoggerShell yuvLogger = LoggerShell.getInstance();
                    yuvLogger.ensureService();
                    LoggerService yuvImpl = yuvLogger.service;
                    if (yuvImpl != null) {
                        yuvImpl.w(TAG, "load yuv failed");
                    } else {
                        yuvLogger.reportMissingImpl();
                    }
                }

                // A true result here means the tron library loaded. On failure, TronApi's own code
                // replaces stage 4 so callers see the specific reason.
                if (TronApi.loadTronLib()) {
                    sLibLoadFailedCode = LOAD_PLAYER_FAILED;
                } else {
                    if (sLibLoadFailedCode == 4) {
                        sLibLoadFailedCode = TronApi.getLoadFailedCode();
                    }
                }

                // This is the only load whose failure propagates, as UnsatisfiedLinkError or
                // SecurityException. Because of that, the two statements after it run only on
                // success.
                libLoader.loadLibrary("tronplayer");
                mIsLibLoaded = true;

                sLibLoadFailedCode = 0;
            }
        }

        // Reached by every call that passes the fast check without throwing, including a caller
        // that waited while another thread finished loading. The app service init can therefore
        // run more than once.
        AppShell appShell = AppShell.getInstance();
        appShell.ensureService();
        AppService appService = appShell.service;
        if (appService != null) {
            appService.init();
        } else {
            appShell.reportMissingImpl();
        }

        // Native capability queries run on a worker, so the caller is not blocked. The cache is
        // filled shortly after loading rather than immediately.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.postSubTaskDefault(SubThreadBiz.PlayerSdk, "TronMediaPlayer#loadLibrariesOnce", () -> {
            innerUpdatePlayerCapabilityCache();
        });
    }

    /**
     * Answers from PlayerCapabilityCache straight away while a load is posted in the background.
     * In a fresh process the first answer reflects what the cache already held. Ids outside the
     * five cached ones, including 3005, return false.
     */
    public static boolean isSupportAVCapability(int capabilityId) {
        loadSoAsync();
        switch (capabilityId) {
            case 3001:
                return PlayerCapabilityCache.getMMKVCapability("support_hevc");
            case 3002:
                return PlayerCapabilityCache.isSupportRtmp();
            case 3003:
                return PlayerCapabilityCache.isSupportMP3();
            case 3004:
                return PlayerCapabilityCache.getMMKVCapability("support_soft_hevc");
            case 3006:
                return PlayerCapabilityCache.isSupportPCM();
            default:
                return false;
        }
    }

    public static boolean isLibLoaded() {
        return mIsLibLoaded;
    }

    /**
     * Once the library is loaded, this refreshes synchronously on the calling thread. Otherwise it
     * loads, and the load posts the refresh to a worker; load errors propagate to the caller.
     */
    public static void updatePlayerCapabilityCache() {
        if (mIsLibLoaded) {
            innerUpdatePlayerCapabilityCache();
        } else {
            loadLibrariesOnce(sLocalLibLoader);
        }
    }

    /**
     * Ensures the tronavx library is loaded (or waits for it, bounded, on the main thread), then
     * loads the player library. If loading failed, nothing is pre-created; the failure is only
     * logged by loadLib.
     */
    public static void preCreateMediaCodec(@NonNull String[] mediacodecNames) {
        loadTronAVXAsync();
        if (loadLib()) {
            _preCreateMediaCodec(mediacodecNames);
        }
    }

    /**
     * Returns null when there is no meta bundle or it parses to no stream list. Otherwise each
     * stream becomes a track, in meta order.
     */
    @Override
    public TronTrackInfo[] getTrackInfo() {
        Bundle mediaMeta = getMediaMeta();
        if (mediaMeta == null)
            return null;

        TronMediaMeta trnMediaMeta = TronMediaMeta.parse(mediaMeta);
        if (trnMediaMeta == null || trnMediaMeta.mStreams == null)
            return null;

        ArrayList<TronTrackInfo> trackInfos = new ArrayList<TronTrackInfo>();
        for (TronMediaMeta.TronStreamMeta streamMeta : trnMediaMeta.mStreams) {
            TronTrackInfo trackInfo = new TronTrackInfo(streamMeta);
            // Type strings are matched case-insensitively: video → 1, audio → 2, timedtext → 3.
            // Any other type keeps TronTrackInfo's default type but is still added to the result.
            if (streamMeta.mType.equalsIgnoreCase("video")) {
                trackInfo.setTrackType(1);
            } else if (streamMeta.mType.equalsIgnoreCase("audio")) {
                trackInfo.setTrackType(2);
            } else if (streamMeta.mType.equalsIgnoreCase("timedtext")) {
                trackInfo.setTrackType(3);
            }
            trackInfos.add(trackInfo);
        }
        return trackInfos.toArray(new TronTrackInfo[trackInfos.size()]);
    }

    /**
     * Builds a fresh parameter set for a query key, never null. An unknown key yields an empty
     * CoreParameter. Readers look values up by these key strings, so they must stay exactly as
     * written, including int64_-prefixed keys that carry floats.
     */
    @NonNull
    public ICoreParameter getProperty(int key) {
        ICoreParameter p = new CoreParameter();
        switch (key) {
            case 1001:
                // bool_is_h265 is true only when native reports exactly 1. The decoder id is
                // narrowed from long to int.
                p.setBoolean("bool_is_h265", getPropertyLong(TronMediaPlayer.PROP_INT64_VCODEC_HEVC, 0L) == 1L)
                        .setInt32("int32_video_decode", (int) getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_DECODER, 0L));
                break;
            case 1022:
                p.setInt64("int64_vff_duraion",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_REPORT_VIDEO_FAST_FORWARD_DURATION, 0L));
                break;
            case 1019:
                p.setInt64("int64_bitrate", getPropertyLong(TronMediaPlayer.PROP_INT64_BIT_RATE, 0L))
                        .setInt64("int64_variable_bitrate", getPropertyLong(TronMediaPlayer.PROP_INT64_VARIABLE_BIT_RATE, 0L))
                        .setInt64("int64_avg_bitrate", getPropertyLong(TronMediaPlayer.PROP_INT64_AVERAGE_BIT_RATE, 0L))
                        .setFloat("int64_drop_frame_rate", getPropertyFloat(TronMediaPlayer.PROP_FLOAT_DROP_FRAME_RATE, 0.0f));
                break;
            case 1020:
                // Track info may be null here when no meta is available; see getTrackInfo.
                p.setObject("obj_track_info", getTrackInfo());
                break;
            case 1026:
                p.setInt64("int64_decode_frame_cnt", getPropertyLong(TronMediaPlayer.PROP_INT64_DECODE_FRAME_CNT, 0L));
                break;
            case 1027:
                p.setInt64("int64_render_frame_cnt", getPropertyLong(TronMediaPlayer.PROP_INT64_RENDER_FRAME_CNT, 0L));
                break;
            case 1003:
                p.setFloat("int64_video_render_fps",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_VIDEO_OUTPUT_FRAMES_PER_SECOND, 0.0f))
                        .setFloat("int64_video_decode_fps",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_VIDEO_DECODE_FRAMES_PER_SECOND, 0.0f))
                        .setFloat("int64_drop_frame_rate",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_DROP_FRAME_RATE, 0.0f));
                break;
            case 1004:
                p.setFloat("float_av_diff", getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVDIFF, 0.0f))
                        .setFloat("float_av_delay", getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVDELAY, 0.0f));
                break;
            case 1005:
                p.setInt64("int64_video_cache_dur",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_CACHED_DURATION, 0L))
                        .setInt64("int64_video_cache_byte",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_CACHED_BYTES, 0L))
                        .setInt64("int64_video_cache_pkt",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_CACHED_PACKETS, 0L))
                        .setInt64("int64_audio_cache_dur",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_AUDIO_CACHED_DURATION, 0L))
                        .setInt64("int64_audio_cache_byte",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_AUDIO_CACHED_BYTES, 0L))
                        .setInt64("int64_audio_cache_pkt",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_AUDIO_CACHED_PACKETS, 0L));
                break;
            case 1006:
                p.setInt64("int64_tcp_speed",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_TCP_SPEED, 0L))
                        .setFloat("float_avg_tcp_speed",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVG_TCP_SPEED, 0.0f))
                        .setFloat("float_gop_time",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_GOP, 0.0f));
                break;
            case 1012:
                p.setInt64("int64_cur_audio_value",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_CUR_AUDIO_VALUE, 0L))
                        .setInt32("int32_video_decode",
                        (int) getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_DECODER, 0L))
                        .setFloat("float_avg_tcp_speed",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVG_TCP_SPEED, 0.0f))
                        .setObject("obj_track_bundle", getTrackerBundle());
                break;
            case 1013:
                p.setFloat("float_av_diff", getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVDIFF, 0.0f))
                        .setInt64("int64_video_cache_dur",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_CACHED_DURATION, 0L))
                        .setInt64("int64_audio_cache_dur",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_AUDIO_CACHED_DURATION, 0L))
                        .setInt64("int64_tcp_speed",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_TCP_SPEED, 0L))
                        .setFloat("int64_video_render_fps",
                        getPropertyFloat(TronMediaPlayer.PROP_FLOAT_VIDEO_OUTPUT_FRAMES_PER_SECOND, 0.0f))
                        .setInt64("int64_cur_audio_value",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_CUR_AUDIO_VALUE, 0L));
                break;
            case 1014:
                p.setInt64("int64_traffic_value",
                        getPropertyLong(TronMediaPlayer.PROP_INT64_TRAFFIC_STATISTIC_BYTE_COUNT, 0L));
                break;
            case 1015:
                p.setObject("obj_media_meta", getMediaMeta());
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * defaultValue is handed to native code along with the id; the native side decides when to
     * return it.
     */
    public float getPropertyFloat(int key, float defaultValue) {
        return _getPropertyFloat(key, defaultValue);
    }

    public long getPropertyLong(int key, long defaultValue) {
        return _getPropertyLong(key, defaultValue);
    }

    @Nullable
    public Bundle getTrackerBundle() {
        return _getTrackerBundle();
    }

    private native boolean _isCorePaused() throws IllegalStateException;

    private native int _release();

    private native int _start() throws IllegalStateException;

    /**
     * Called by native code, possibly on a native thread. A missing or already collected player
     * drops the event silently. saveTime runs before posting, so a listener handling
     * MEDIA_PREPARED or first-frame rendering already sees the finished timer.
     */
    @CalledByNative
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        if (weakThiz == null)
            return;

        TronMediaPlayer mp = (TronMediaPlayer) ((WeakReference) weakThiz).get();
        if (mp == null) {
            return;
        }

        // MEDIA_INFO with MEDIA_INFO_STARTED_AS_NEXT makes the player start itself. This goes through start(), so
        // the start timer is reset as well.
        if (what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
            mp.start();
        }

        mp.saveTime(what, arg1);

        if (mp.mEventPddHandler != null) {
            // The message targets the handler's looper thread and carries arg1, arg2 and obj
            // unchanged for handleEventCallback.
            Message m = Message.obtain(mp.mEventPddHandler.handler, what, arg1, arg2, obj);
            mp.mEventPddHandler.sendMessage(m);
        }
    }

    /**
     * Only two events close timers: MEDIA_INFO with video rendering start ends the start timer,
     * and MEDIA_PREPARED ends the prepare timer.
     */
    private void saveTime(int what, int arg1) {
        switch (what) {
            case TronMediaPlayer.MEDIA_INFO:
                if (arg1 == MEDIA_INFO_VIDEO_RENDERING_START) {
                    setTimeEnd(TronMediaPlayer.START_TIME_DURATION);
                }
                break;
            case TronMediaPlayer.MEDIA_PREPARED:
                setTimeEnd(TronMediaPlayer.PREPARED_TIME_DURATION);
                break;
        }
    }

    /**
     * Replaces any earlier record for the name. Calling start() again therefore restarts the timer
     * and discards the previous elapsed value.
     */
    private void setTimeBegin(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        mTimeMap.put(name, new Long[]{System.currentTimeMillis(), 0L});
    }

    /**
     * Ignores names with no running timer (begin ≤ 0). After storing the elapsed time it zeroes
     * begin, so a repeated end event does not overwrite it. For example, begin 1000 and end at
     * 1350 store {0, 350}, and a second rendering-start is ignored until start() runs again.
     */
    private void setTimeEnd(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Long[] value = mTimeMap.get(name);

        if (value == null || value.length <= 1 || value[0] <= 0) {
            return;
        }

        value[1] = System.currentTimeMillis() - value[0];
        value[0] = 0L;
        mTimeMap.put(name, value);
    }

    /**
     * Forwards codec pre-creation info straight to native code.
     */
    public void setPreCreateCodecInfo(String codecName, boolean decodeParams, boolean factory) {
        _setPreCreateCodecInfo(codecName, decodeParams, factory);
    }

    /**
     * native_finalize runs after super.finalize(), so the native player is released when the
     * object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    /**
     * Unlike postEventFromNative, a missing or cleared reference here throws IllegalStateException
     * back into the native caller instead of returning quietly.
     */
    @SuppressWarnings({"UnusedDeclaration", "deprecation"})
    @CalledByNative
    private static boolean onNativeInvoke(Object weakThiz, int what, Bundle args) {

        if (weakThiz == null || !(weakThiz instanceof WeakReference)) {
            throw new IllegalStateException("<null weakThiz>.onNativeInvoke()");
        }

        @SuppressWarnings("unchecked") TronMediaPlayer subPlayer = ((WeakReference<TronMediaPlayer>) weakThiz).get();
        if (subPlayer == null) {
            throw new IllegalStateException("<null weakPlayer>.onNativeInvoke()");
        }

        // YUV/PCM events only break out of the switch. Each is both posted to the handler and
        // passed synchronously to the messenger below, on the calling thread.
        switch (what) {
            case OnNativeInvokeListener.EVENT_PCM_DATA:
            case OnNativeInvokeListener.EVENT_YUV_DATA:
                if (subPlayer.mEventPddHandler != null) {
                    Message m = Message.obtain(subPlayer.mEventPddHandler.handler, what, 0, 0, args);
                    subPlayer.mEventPddHandler.sendMessage(m);
                }
                break;
            // HTTP and TCP open notifications are delivered to the messenger on the handler's
            // thread. They return true at once, whatever the messenger does and whether or not it
            // exists.
            case OnNativeInvokeListener.EVENT_WILL_HTTP_OPEN:
            case OnNativeInvokeListener.EVENT_DID_HTTP_OPEN:
            case OnNativeInvokeListener.CTRL_WILL_TCP_OPEN:
            case OnNativeInvokeListener.CTRL_DID_TCP_OPEN:
                ThreadHandler mainHandler = subPlayer.mEventPddHandler;
                if (mainHandler != null) {
                    final TronMediaPlayer s = subPlayer;
                    final int w = what;
                    final Bundle a = args;
                    mainHandler.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (s.mMessenger != null) {
                                s.mMessenger.onNativeInvoke(w, a);
                            }
                        }
                    });
                }
                return true;
            case OnNativeInvokeListener.CTRL_GET_DIRECT_IP:
                // When native code sends no file name, the player's string data source is
                // supplied. The lookup counts as handled only if getDirectIP returns a positive
                // value.
                String file_name = args.getString("file_name");
                if (android.text.TextUtils.isEmpty(file_name)) {
                    args.putString("file_name", subPlayer.getDataSource());
                }
                return PlayerDNSProxy.getDirectIP(args) > 0;
            case OnNativeInvokeListener.CTRL_GET_HIJACK_INFO:
                // Both proxy queries report their results through args, and these cases always
                // return true.
                PlayerDNSProxy.getHijackInfo(args);
                return true;
            case OnNativeInvokeListener.CTRL_302_WHITE_HOST:
                PlayerDNSProxy.is302WhiteHost(args);
                return true;
            default:
                break;
        }

        // Any other id is answered synchronously by the messenger on the calling thread, and is
        // false when there is no messenger.
        IMessenger messenger = subPlayer.mMessenger;
        return messenger != null && messenger.onNativeInvoke(what, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @CalledByNative
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference))
            return null;

        @SuppressWarnings("unchecked") TronMediaPlayer subPlayer = ((WeakReference<TronMediaPlayer>) weakThiz).get();
        if (subPlayer == null) {
            return null;
        }

        return DefaultMediaCodecSelector.sInstance.onMediaCodecSelect(subPlayer, mimeType, profile, level);
    }

    @Override
    public int start() throws IllegalStateException {
        // The timer starts before the native call. The recorded duration therefore runs from this
        // call until MEDIA_INFO reports video rendering start.
        setTimeBegin(START_TIME_DURATION);
        return _start() ;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Uses the same asynchronous native prepare as prepareAsync and discards its status code.
        // Completion is signalled later by MEDIA_PREPARED, which ends the prepare timer.
        setTimeBegin(PREPARED_TIME_DURATION);
        _prepareAsync();
    }

    @Override
    public int prepareAsync() throws IllegalStateException {
        setTimeBegin(PREPARED_TIME_DURATION);
        return _prepareAsync();
    }

    @Override
    public int stop() throws IllegalStateException {
        return _stop();
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Loop count 0 means loop and 1 means play once. It is written both as the player "loop"
        // option and as the native loop count so the two stay in step.
        int loopCount = isLooping ? 0 : 1;
        setOption(OPT_CATEGORY_PLAYER, "loop", loopCount);
        _setLoopCount(loopCount);
    }

    @Override
    public int pause() throws IllegalStateException {
        return _pause();
    }

    @Override
    public boolean isCorePaused() throws IllegalStateException {
        return _isCorePaused();
    }

    @Override
    public boolean isLooping() {
        // Any loop count other than 1 counts as looping, so 0 and counts above 1 both return true.
        return (_getLoopCount() != 1);
    }

    @Override
    public int release() {
        return _release();
    }

    @Override
    public void reset() {
        // The native reset runs first. Any events it emits are then purged, together with anything
        // already queued, before listeners can see them.
        _reset();

        // make sure none of the listeners get called anymore
        ThreadHandler eventHandler = mEventPddHandler;
        if (eventHandler != null)
            eventHandler.handler.removeCallbacksAndMessages(null);

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public Bundle getMediaMeta() {
        return _getMediaMeta();
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) throws IllegalArgumentException, SecurityException, IllegalStateException {
        // The path-based mDataSource keeps its previous value, so getDataSource does not describe
        // this source.
        _setDataSource(dataSource);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The path is stored before the native call, so getDataSource returns it even if the
        // native call throws. No headers are passed.
        mDataSource = path;
        _setDataSource(path, null, null);
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    @Override
    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    /**
     * Passes 1 or 0 to native code. An exception, such as calling in the wrong state, is printed
     * and swallowed, so callers get no failure signal.
     */
    public void setUserDataDecoderEnabled(boolean enable) {
        try {
            if (enable) {
                _setUserDataDecoderEnabled(1);
            } else {
                _setUserDataDecoderEnabled(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessenger(IMessenger messenger) {
        mMessenger = messenger;
    }

    /**
     * Runs on the handler's looper thread. Events are dropped with a warning when the player was
     * collected or has no native handle.
     */
    private static void handleEventCallback(WeakReference<TronMediaPlayer> mSubPlayet, Message msg) {
        TronMediaPlayer subPlayer = mSubPlayet.get();
        if (subPlayer == null || subPlayer.mNativeMediaPlayer == 0) {
            LoggerShell logger = LoggerShell.getInstance();
            logger.ensureService();
            LoggerService impl = logger.service;
            if (impl != null) {
                impl.w(TAG, "TronMediaPlayer went away with unhandled events");
            } else {
                logger.reportMissingImpl();
            }
            return;
        }

        // The grey switch decides whether the cached core address travels with the message or the
        // messenger receives null.
        if (InnerPlayerGreyUtil.enableFilterDiffCoreCallback()) {
            IMessenger messenger = subPlayer.mMessenger;
            if (messenger != null) {
                messenger.handleMessage(msg, subPlayer.mCorePlayerAddr);
            }
        } else {
            IMessenger messenger = subPlayer.mMessenger;
            if (messenger != null) {
                messenger.handleMessage(msg, null);
            }
        }
    }

    @Override
    public void setBusinessInfo(String refer_url, String business_info) {
        // referUrl selects the experiment key; business_info is only logged.
        getEnhanceExpConfig(refer_url, business_info);
    }


    /**
     * With the grey switch on, this returns the address cached at construction; otherwise it
     * queries native code on each call. Both forms are lowercase hex without a prefix.
     */
    public String getCorePlayerAddr() {
        if (InnerPlayerGreyUtil.enableFilterDiffCoreCallback()) {
            return mCorePlayerAddr;
        } else {
            return Long.toHexString(_getPropertyLong(TronMediaPlayer.PROP_INT64_CORE_PLAYER_ADDR, 0));
        }
    }


    /**
     * Both values are native timestamps. The start time falls back to the prepared time when
     * native reports 0. For example, start 0, prepared 1000 and rendering start 1600 give 600.
     * Before rendering starts the result is negative.
     */
    public long getInnerStartDuration() {
        long innerStartTime = _getPropertyLong(TronMediaPlayer.PROP_INT64_START_TIME, 0);
        long fst = _getPropertyLong(TronMediaPlayer.PROP_INT64_MEDIA_INFO_VIDEO_RENDERING_START, 0);
        if (0 == innerStartTime) {
            innerStartTime = _getPropertyLong(TronMediaPlayer.PROP_INT64_MEDIA_PREPARED, 0);
        }
        return fst - innerStartTime;
    }

    /**
     * Difference between the native prepared timestamp and the prepare timestamp. For example, 200
     * and 650 give 450.
     */
    public long getInnerPrepareDuration() {
        long prepareTime = _getPropertyLong(TronMediaPlayer.PROP_INT64_PREPARE_TIME, 0);
        long fst = _getPropertyLong(TronMediaPlayer.PROP_INT64_MEDIA_PREPARED, 0);
        return fst - prepareTime;
    }

    /**
     * Type 1 uses the IMediaDataSource, 2 the path and 3 the file descriptor. A null source or any
     * other type leaves the player unchanged. Only type 2 updates getDataSource.
     */
    public void setDatasource(@Nullable CoreDataSource dataSource) throws IOException {
        if (dataSource != null) {
            switch (dataSource.type) {
                case 1:
                    setDataSource(dataSource.mediaDataSource);
                    break;
                case 2:
                    setDataSource(dataSource.path);
                    break;
                case 3:
                    _setDataSourceFd(dataSource.fd);
                    break;
                default:
            }
        }
    }

    /**
     * Returns null when no timer exists or it has not finished, since elapsed is 0 until
     * setTimeEnd runs. A finished run of exactly 0 ms also reads as null.
     */
    public Long getTime(String name) {
        Long[] value = mTimeMap.get(name);
        if (value == null || value.length < 2) {
            return null;
        }

        if (value[1] == 0) {
            return null;
        }

        return value[1];
    }

    /**
     * Sets a PROP_INT64 property; the float overload below sets PROP_FLOAT ones.
     */
    public void setProperty(int key, long value) {
        _setPropertyLong(key, value);
    }

    public void setProperty(int key, float value) {
        _setPropertyFloat(key, value);
    }

    public native void _setDataSourceFd(int fd) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Each call posts a new worker task. Repeated loads return quickly once loading has succeeded,
     * and any error is logged rather than reaching the caller.
     */
    private static void loadSoAsync() {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.postSubTaskDefault(SubThreadBiz.PlayerSdk, "TronMediaPlayer#loadSoAsync", () -> {
            try {
                loadTronAVXAsync();
                loadLib();
            } catch (Throwable callbackException) {
                LoggerShell logger = LoggerShell.getInstance();
                logger.ensureService();
                LoggerService impl = logger.service;
                if (impl != null) {
                    impl.w(TAG, "loadSoAsync failed");
                } else {
                    logger.reportMissingImpl();
                }
            }
        });
    }

    /**
     * Swallows load errors and reports the outcome only through the returned flag.
     */
    public static boolean loadLib() {
        try {
            loadLibrariesOnce(sLocalLibLoader);
        } catch (Throwable e) {
            LoggerShell logger = LoggerShell.getInstance();
            logger.ensureService();
            LoggerService impl = logger.service;
            if (impl != null) {
                impl.w(TAG, "load failed");
            } else {
                logger.reportMissingImpl();
            }
        }
        return mIsLibLoaded;
    }

    /**
     * Reads the loaded flag without locking first, and re-reads it under TronAVLoader's class lock
     * only when it looked false.
     */
    private static void loadTronAVXAsync() {
        boolean loaded;
        if (TronAVLoader.tronavxLoaded) {
            loaded = true;
        } else {
            synchronized (TronAVLoader.class) {
                loaded = TronAVLoader.tronavxLoaded;
            }
        }
        if (!loaded) {
            // On the main thread, wait a bounded time on a worker task instead of loading here.
            if (Looper.getMainLooper() == Looper.myLooper()
                    && InnerPlayerGreyUtil.isABWithMemCache("ab_tronavx_avoid_anr_6020", false)) {
                // The timeout comes from an experiment value in milliseconds, defaulting to 500
                // when it is absent or unparsable. The wait result is not checked, so the caller
                // continues whether or not the task finished.
                CountDownLatch latch = new CountDownLatch(1);
                ThreadPoolDelegate.InstanceHolder.INSTANCE.postSubTaskDefault(
                    SubThreadBiz.PlayerSdk,
                    "TronMediaPlayer#PlayerExtLib",
                    new LatchCountDownTask(latch));
                try {
                    latch.await(NumberShell.getInstance().parseInt(
                        ExpConfigShell.getInstance().getExpValue("player_load_ext_lib_timeout_6020", "500"),
                            500),
                            TimeUnit.MILLISECONDS);
                } catch (Throwable exception) {
                    LoggerShell logger = LoggerShell.getInstance();
                    String message = "loadLibCheck failed " + Log.getStackTraceString(exception);
                    logger.ensureService();
                    LoggerService impl = logger.service;
                    if (impl != null) {
                        impl.i(TAG, message);
                    } else {
                        logger.reportMissingImpl();
                    }
                }
            } else {
                // Off the main thread, or with the experiment off, the library loads synchronously
                // here.
                TronAVLoader.loadTronAV();
            }
        }
    }
  
    
    private void initPlayer(TronLibLoader libLoader) {
        // Records stage 4 before the tronavx load, and clears it only if that load succeeds. A
        // failure leaves 4 for getLibLoadFailedCode until loadLibrariesOnce updates it.
        if (!isLibLoaded() && sLibLoadFailedCode == 0) {
            sLibLoadFailedCode = 4;
        }

        if (TronAVLoader.loadTronAV() && sLibLoadFailedCode == 4) {
            sLibLoadFailedCode = 0;
        }

        // Libraries and native init must be ready before native_setup, because native_setup and
        // the property read below are native calls.
        loadLibrariesOnce(libLoader);
        initNativeOnce();

        Looper looper;
        // Events are delivered on the constructing thread when it has a looper, otherwise on the
        // main thread.
        if ((looper = Looper.myLooper()) != null) {
            HandlerBuilder builder = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, looper);
            builder.callback = new EventCallback(this);
            mEventPddHandler = builder.build();
        } else if ((looper = Looper.getMainLooper()) != null) {
            HandlerBuilder builder = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, looper);
            builder.callback = new EventCallback(this);
            mEventPddHandler = builder.build();
        } else {
            mEventPddHandler = null;
        }

        // The weak reference passed here comes back as weakThiz in every native callback. Reading
        // the core address afterwards needs the native player this call creates.
        native_setup(new WeakReference<TronMediaPlayer>(this));
        mCorePlayerAddr = Long.toHexString(_getPropertyLong(TronMediaPlayer.PROP_INT64_CORE_PLAYER_ADDR, 0));
        LOG_PREFIX = "@" + mCorePlayerAddr + " ";
    }


    private void getEnhanceExpConfig(String referUrl, String bizInfo) {
        // An empty referUrl skips the experiment lookup entirely.
        if (TextUtils.isEmpty(referUrl)) {
            return;
        }

        // The key is referUrl placed between a fixed prefix and the suffix
        // ".enable_video_enhance". The option is only ever set to 1 when enabled and is never
        // cleared here.
        String key = "pinduoduo_Android." + referUrl + ".enable_video_enhance";
        boolean enableEnhance = InnerPlayerGreyUtil.enableVideoEnhance(key);
        if (enableEnhance) {
            setOption(OPT_CATEGORY_PLAYER, "enableEnhance", 1L);
            LoggerShell logger = LoggerShell.getInstance();
            String message = "player#pai# getEnhanceExpConfig businessId:" + referUrl + " subBusinessId:" + bizInfo + " enable:" + enableEnhance;
            logger.ensureService();
            LoggerService impl = logger.service;
            if (impl != null) {
                impl.i(TAG, message);
            } else {
                logger.reportMissingImpl();
            }
        }
    }
}

/*
 * Drives one PlayerSession for business code: a PlayRequest becomes a selected stream, a data
 * source and an option list, and prepare, start, pause, seek, stop and release are forwarded with
 * their results kept in a per-play report. Session callbacks arrive through four listeners built
 * in the constructor. The error and exception listeners first try a chain of automatic recoveries,
 * and only unrecovered errors reach the business and play listeners. The report is sent once by
 * reportRetryStats and cleared when an external prepare starts a new video. An existing local .mp3
 * stream is played by an AudioEngineProxy instead of the session.
 */
package app.player.engine;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.TronRtcLivePlay;
import com.media.tronplayer.AVError;
import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.CacheDataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.protocol.PlaySessionConfig;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pdd_av_foundation.playcontrol.manager.PreloaderApi;
import com.valdanor.pdd_av_foundation.playcontrol.utils.VolumeChangeObserver;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.render.view.GLRenderSurfaceView;
import com.valdanor.pdd_av_fundation.pddplayer.renderv2.view.GLRenderSurfaceViewV2;
import com.valdanor.pdd_av_fundation.pddplayer.source.MediaSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;
import player.capability.ListenerAttachable;
import app.player.control.BasicStopwatch;
import app.player.control.DelayedTimer;
import app.player.control.EtagRetryStopwatch;
import app.player.control.DeferredPlayTask;
import app.player.control.HighLatencyStopwatch;
import app.player.control.MediaCodecExceptionManager;
import app.player.control.PlayerAttachment;
import app.player.control.PlayerEventSink;
import app.player.control.RefreshOn403Stopwatch;
import app.player.control.RtcDegradeMarker;
import app.player.control.RtcDegradeStopwatch;
import app.player.control.SnapshotContainer;
import app.player.control.Stopwatch;
import app.player.control.SwitchableTimer;
import player.config.ConfigItem;
import player.config.ExperimentConfigEntry;
import player.config.PlayerConfigManager;
import player.config.StringConfigEntry;
import app.player.engine.callback.JsonResultCallback;
import player.event.DataListener;
import player.event.EventListener;
import player.event.ExtraInfoListener;
import player.event.InfoListener;
import app.player.listener.EventCodeMapper;
import app.player.listener.PlayerEventListener;
import player.event.PlayerListener;
import app.player.listener.ReceiverGroup;
import app.player.listener.ReceiverListener;
import app.player.liveerror.LiveErrorHandler;
import app.player.model.PlayModelHolder;
import app.player.playinfo.PlayControlHolder;
import app.player.playinfo.PlayDataHandler;
import app.player.playinfo.PlayRequest;
import media.av.app.player.monitor.BackgroundPlayChecker;
import media.av.app.player.monitor.PlayerProperties;
import media.av.app.player.monitor.VolumeReceiverRegistration;
import media.av.app.player.monitor.VolumeManager;
import app.player.session.AspectRatioSetter;
import app.player.session.InvisibleCheckCallback;
import app.player.session.MultiPlayingChecker;
import app.player.session.PlayerParams;
import app.player.session.PlayerSession;
import player.state.PlayerState;
import app.shell.FlowControlShell;
import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.TaskService;
import app.shell.TaskShell;
import app.shell.TrackerShell;
import gallery.playcontrol.CallbackWrapper;
import gallery.playcontrol.ListenerWrapper;
import player.report.TimerReporter;
import media.player.option.ConfigEntry;
import media.player.option.PlayerOptions;
import media.player.param.DefaultParamHolder;
import media.player.param.ParamHolder;
import media.player.render.RenderView;
import app.video.player.VideoPlayer;
import player.report.PlayerReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several helpers are constructed with this controller and reach back through their player field,
 * as the error listeners do through refresher.player and etag.player. That is why so much state
 * here is public and mutable, and why renaming or retyping a field can affect those helpers.
 */
public class InnerPlayController implements PlayerController {
    /**
     * Read once when the class loads. Boolean.parseBoolean turns any value other than "true"
     * (ignoring case) into false. When set, applyDataSource gives requests that are neither live
     * nor unset a CacheDataSource built from the selected stream's URL, instead of a plain
     * DataSource.
     */
    public static final boolean useCacheDataSource = Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue(
            "ab_use_cache_datasource_5820", "true"));
    /**
     * Also read once at class load. When true, every applyDataSource puts a use_cache option with
     * value 1 into sessionOptions.
     */
    public static final boolean usePlayControllerCache = Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue(
            "ab_use_play_controller_use_cache", "false"));
    /**
     * Gates invokeParams code 1054. When false, that command is ignored entirely.
     */
    public static final boolean autoSnapShotEnabled;
    /**
     * Budget in milliseconds for reportTimeGap: an action whose recorded result still reads 1
     * after more than this long is rewritten as -997. The configured string must be a decimal
     * integer, because Integer.parseInt runs inside the static initializer.
     */
    public static final int asyncTimeoutMs;
    /**
     * These first-* statics are shared by every controller in the process. The two times keep the
     * earliest constructor and doPrepare timestamps. The three flags make first_init_dur,
     * first_prepare_dur and the player-version keys get reported only by the first instance that
     * reaches them.
     */
    public static long firstInitTimeMs;
    public static long firstPrepareTimeMs;
    public static boolean firstInitReported;
    public static boolean firstPrepareReported;
    public static boolean firstVersionReported;
    /**
     * When set, each really-start event schedules a memory report on the session reporter, and
     * release cancels any report still pending.
     */
    public static final boolean reportMemEnabled;
    /**
     * Created lazily by invokeParams 1044 and then kept for the controller's life. While it is
     * null, the live-error step of the error chain and the reconnect check in isPlaying are
     * skipped, and getRetryHandler(7) falls back to the RTC marker.
     */
    @Nullable
    public LiveErrorHandler liveErrorHandler;
    /**
     * Non-null only while the selected stream is an existing local .mp3 file (see
     * resetAudioFilePlayer). While set, position, duration, isPlaying, start, pause, seekTo, stop
     * and release go to it and skip the session.
     */
    @Nullable
    public AudioEngineProxy audioFilePlayer;
    /**
     * The request last handed to the session, exposed as property 1057. doPrepare treats a
     * non-null value as a change of video and flushes the previous play's report. It is written at
     * the end of applyDataSource, or earlier in doPrepare from the handler's playOption when
     * currentPlayModelFix is set.
     */
    @Nullable
    public PlayRequest lastPlayRequest;
    /**
     * SystemClock.elapsedRealtime at the last prepare(). The -99071 first-frame event subtracts it
     * from the display time.
     */
    public long modelSetMs;
    /**
     * Wall-clock times of the last start, seek, pause and stop calls. reportTimeGap compares the
     * first three, plus prepareTimeMs, with the flush time. Properties 1059 and 1063 report the
     * time elapsed since the last pause and the last stop.
     */
    public long startTimeMs;
    /**
     * Elapsed-realtime base for fst_really_start_dur. start() sets it only while it is 0, and
     * doPrepare resets it to 0, so it marks the first start after each prepare.
     */
    public long startElapsedMs;
    public long seekTimeMs;
    public long pauseTimeMs;
    public long stopTimeMs;
    /**
     * Per-controller business and render settings: business ids, scenario, protocol, fill mode,
     * landscape fit, forceFlv and config options. It is created by init and handed to
     * playControlHolder and to every PlayDataHandler.
     */
    public PlayControlState controlState;
    /**
     * Rebuilt by every applyPlayModel from the current request. It holds the selected stream, the
     * request itself as playOption, and the stats copied into the report around prepare. It is
     * null until the first prepare.
     */
    @Nullable
    public PlayDataHandler playModelHolder;
    /**
     * Translates raw session codes for dispatchEvent and for dataEventListener.
     */
    public EventCodeMapper eventCodeMapper;
    public PlayControlHolder playControlHolder;
    public BackgroundPlayChecker backgroundPlayChecker;
    /**
     * Actually a MediaCodecExceptionManager, created in init. The exception listener casts it back
     * to read the codec-degradation counters, and getRetryHandler uses it as the stopwatch for
     * retryType 5.
     */
    public PlayerEventSink playerEventSink;
    /**
     * Per-play report (floats, strings, longs and a changed flag), sent by reportRetryStats and by
     * release. It is separate from the session's PlayerReporter returned by getPlayerSession.
     */
    @NonNull
    public PlayerProperties reporter;
    /**
     * Holds pauseInBackground, which start() consults. It is unhooked from the listener service on
     * release.
     */
    public PlayerAttachment attachment;
    /**
     * dispatchPlayEvent casts receiverGroup to ListenerWrapper and notifyErrorListeners casts
     * playerListener to CallbackWrapper, so only those implementations can be set here.
     */
    public ReceiverGroup receiverGroup;
    public ReceiverListener playerListener;
    /**
     * Log tag. It starts as the hash code and becomes hash@core-address when event -99076 arrives.
     * It is volatile so a retag made on a callback thread is visible to logging on other threads.
     */
    public volatile String playerTag = "" + hashCode();
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch is iterating. A
     * listener added twice is kept once, and release clears the set.
     */
    public Set<PlayerEventListener> playListeners = new CopyOnWriteArraySet<>();
    /**
     * The retry helpers each receive this controller. getRetryHandler maps retryType 4, 6, 2, 1
     * and 11 to them so a recovery's clock can be paused, and reportRetryStats reads their counts
     * and elapsed times.
     */
    public BasicStopwatch bufferingStopwatch = new BasicStopwatch(this);
    public HighLatencyStopwatch highLatencyStopwatch = new HighLatencyStopwatch(this);
    /**
     * When the runnable handed to the 403 stopwatch runs, it marks the 403 URL refresh as the
     * active recovery. The error listener itself does not set retryType on that path.
     */
    public DelayedTimer refreshOn403Timer = new RefreshOn403Stopwatch(this, new Runnable() {

        @Override
        public void run() {
            retryType = 2;
        }
    });
    public SwitchableTimer etagRetryTimer = new EtagRetryStopwatch(this);
    public RtcDegradeMarker rtcDegradeMarker = new RtcDegradeStopwatch(this);
    /**
     * Mirrors the infinite_loop option written by flag 0 in setFlags and removeFlags. It is also
     * passed to the audio engine when a local file is opened.
     */
    public boolean loopPlay;
    /**
     * mainOptions holds options set through invokeParams and setFlags, and survives across
     * prepares until code 1023 clears it. sessionOptions is cleared and rebuilt by each
     * applyDataSource. extraOptions is only cleared, by 1023. Entries are keyed by option name, so
     * a later put with the same name replaces the earlier one.
     */
    public Map<String, PlayerOption> extraOptions;
    public Map<String, PlayerOption> mainOptions;
    public Map<String, PlayerOption> sessionOptions;
    /**
     * Set by invokeParams 1046. When true, doPrepare passes the request through
     * PapmUtils.applyCachedVideoModel before using it.
     */
    public boolean checkLocalVideoPath;
    /**
     * Callbacks registered by integer slot. Slot 1 is asked for a fresh URL on HTTP 403, and slot
     * 4 takes over the invisible-play check. Cleared on release.
     */
    public Map<Integer, JsonResultCallback> jsonCallbacks;
    /**
     * When event -99032 arrives while the session is not yet playing, the event is parked here
     * instead of dispatched. The next start() dispatches it as 1004 and clears the flag. doPrepare
     * also clears the flag, so a parked event never survives into the next play.
     */
    public boolean startEventPending;
    /**
     * Holds the really-start bundle when checkPlayStateReallyStart finds the session not playing.
     * start() dispatches it as 1004, installs the invisible check and clears it.
     */
    public Bundle pendingReallyStartBundle;
    public Bundle pendingStartBundle;
    /**
     * True once -99075 arrives in the current play. doPrepare resets it, and reportStall writes
     * stall keys only while it is set.
     */
    public boolean reallyStarted;
    /**
     * One-shot override from invokeParams 1070 that lets an external prepare proceed even when the
     * stream is unchanged. doPrepare clears it afterwards.
     */
    public boolean forcePrepare;
    /**
     * Reasons passed to doPause and doStop. They are copied into the -99005 and -99007 event
     * bundles as pause_reason and stop_reason.
     */
    public int pauseReason;
    public int stopReason;
    /**
     * Stall tracking in wall-clock ms, with 0 meaning none. -99010 sets stallStartMs, and -99011
     * records the end only if a stall was open. Really-start and reportStall clear both fields.
     */
    public long lastStallEndMs;
    public long stallStartMs;
    /**
     * Time of the last start(). The high-latency retry waits until at least retryFrequency ms have
     * passed since it.
     */
    public long startedTimeMs;
    /**
     * Gates the live-error step of the error chain. It also lets a pending reconnect count as
     * playing in isPlaying.
     */
    public boolean fastOpenEnabled;
    /**
     * Count of -99078 events in the current play. It is reported as core_player_prepare_count and
     * reset when an external prepare changes video.
     */
    public long corePlayerPrepareCount;
    /**
     * Wall-clock time of the last doPrepare. release reports only when it is positive, so a
     * controller that was never prepared sends no release_result or retry stats. invokeParams 1078
     * also measures first-frame delay from it.
     */
    public long prepareTimeMs;
    public PlayerConfigState configState;
    // 1 etag, 2 403, 4 buffering, 5 mediacodec exception, 6 high latency, 7 live error, 11 rtc degrade
    public int retryType;
    /**
     * When set, reportRetryStats copies error_code and error_code_str from the session's reporter
     * into this report.
     */
    public boolean reportErrorCodeEnabled;
    /**
     * Set by applyPlayModel when the URL changes between two selected streams. Cleared right after
     * the next session prepare in doPrepareResult.
     */
    public boolean urlChanged;
    /**
     * Enables codec_type and is_hevc capture on event -99018, and recording of the exception codes
     * in the exception listener.
     */
    public boolean reportCodecInfo;
    /**
     * Enables the RTC-to-FLV step in the error chain.
     */
    public boolean rtcDegradeFlvEnabled;
    /**
     * Exists only when snapshotManagerEnabled was true at init. attachContainer nests the
     * session's views inside it, invokeParams 1007 and 1054 drive its bitmap and state, and
     * release clears its display.
     */
    @Nullable
    public SnapshotContainer snapshotContainer;
    public boolean snapshotManagerEnabled;
    /**
     * restartStreamNameChanged and updatePlayModelRestart select the second path in invokeParams
     * 1002, which may re-prepare after updating the model.
     */
    public boolean restartStreamNameChanged;
    public boolean updatePlayModelRestart;
    /**
     * The same PropertyProvider is kept here and given to modelHolder. invokeParams 1002 queries
     * modelHolder before deciding whether to restart.
     */
    public PlayerFacade propertyProvider;
    public PlayModelHolder modelHolder;
    /**
     * With this set, lastPlayRequest is taken from the new handler inside doPrepare instead of
     * being written at the end of applyDataSource.
     */
    public boolean currentPlayModelFix;
    public boolean zoomHeightEnabled;
    /**
     * When set, property 1021 always reports 0 instead of the session's fast-forward duration.
     */
    public boolean removeFastForwardDuration;
    /**
     * When set, a really-start event that arrives while the session is not playing is held until
     * start() instead of being dispatched at once.
     */
    public boolean checkPlayStateReallyStart;
    /**
     * Handed to every new AudioEngineProxy by resetAudioFilePlayer.
     */
    public AudioErrorListener audioErrorListener;
    public AudioStartListener audioStartListener;
    /**
     * Passed to the session as param 222 once play really starts. What it does when called is
     * defined in the constructor.
     */
    public final ListenerAttachable invisibleCheck;
    /**
     * These four listeners are installed on the session by init. They are the only path by which
     * session callbacks reach this controller.
     */
    public final EventListener eventListener;
    public final InfoListener errorEventListener;
    public final ExtraInfoListener exceptionEventListener;
    public final DataListener dataEventListener;
    /**
     * Created once in the constructor and never replaced.
     */
    @NonNull
    public PlayerSession playerSession;

    static {
        InnerPlayerGreyUtil.isAB("ab_etag_error_retry_0600", false);
        // Class-level switches read once per process. A change in config takes effect only for a
        // newly loaded class.
        autoSnapShotEnabled = InnerPlayerGreyUtil.isAB("ab_auto_snap_shot_6660", false);
        asyncTimeoutMs = Integer.parseInt(ExpConfigShell.getInstance().getExpString(
                "player_base.interface_async_timeout", "1000"));
        firstInitTimeMs = 0L;
        firstPrepareTimeMs = 0L;
        firstInitReported = false;
        firstPrepareReported = false;
        firstVersionReported = false;
        reportMemEnabled = InnerPlayerGreyUtil.isAB("ab_report_mem_0615", false);
    }

    /**
     * Fields are filled first, then the four listener objects are built, then the session is
     * created and init() wires those listeners into it. Because init reads the listener fields, it
     * must run after they are assigned. The constructor's own duration is reported as t_pc_init,
     * and the first controller in the process also reports first_init_dur.
     */
    public InnerPlayController(Context context) {
        FlowControlShell.getInstance().isFlowControl("ab_play_control_refresh_when_403", true);
        loopPlay = false;
        extraOptions = new HashMap<>();
        mainOptions = new HashMap<>();
        sessionOptions = new HashMap<>();
        checkLocalVideoPath = false;
        jsonCallbacks = new HashMap<>();
        startEventPending = false;
        pendingReallyStartBundle = null;
        pendingStartBundle = null;
        reallyStarted = false;
        forcePrepare = false;
        pauseReason = 0;
        stopReason = 0;
        lastStallEndMs = 0L;
        stallStartMs = 0L;
        startedTimeMs = 0L;
        fastOpenEnabled = InnerPlayerGreyUtil.isAB("ab_fast_open_opt_0690", false);
        corePlayerPrepareCount = 0L;
        prepareTimeMs = 0L;
        configState = new PlayerConfigState();
        retryType = 0;
        reportErrorCodeEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_report_error_code_0626", false);
        urlChanged = false;
        InnerPlayerGreyUtil.isABWithMemCache("ab_remove_pause_pos_0627", false);
        InnerPlayerGreyUtil.isABWithMemCache("ab_fix_pause_release_0630", false);
        InnerPlayerGreyUtil.isABWithMemCache("ab_release_player_opt_0638", false);
        reportCodecInfo = InnerPlayerGreyUtil.isABWithMemCache("ab_report_codec_info_0645", false);
        rtcDegradeFlvEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_rtc_degrade_flv_6520", false);
        snapshotContainer = null;
        snapshotManagerEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_enable_snap_shot_mangager_0655", false);
        restartStreamNameChanged = InnerPlayerGreyUtil.isABWithMemCache("restart_stream_name_changed_0648", false);
        updatePlayModelRestart = InnerPlayerGreyUtil.isABWithMemCache("ab_update_playmodel_restart_0650", false);
        // PlayModelHolder sees this controller only through the provider, which forwards to
        // getProperty and reporter.
        PropertyProvider provider = new PropertyProvider();
        propertyProvider = provider;
        modelHolder = new PlayModelHolder(provider);
        currentPlayModelFix = InnerPlayerGreyUtil.isABWithMemCache("ab_current_playmodel_fix_0651", false);
        zoomHeightEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_enable_zoom_height_6520", false);
        removeFastForwardDuration = InnerPlayerGreyUtil.isABWithMemCache("ab_remove_fast_forward_dur_0656", false);
        checkPlayStateReallyStart = InnerPlayerGreyUtil.isABWithMemCache("ab_check_play_state_really_start_6590",
                false);
        audioErrorListener = new InnerErrorCallback(this);
        audioStartListener = new InnerStartCallback(this);
        // When slot 4 of jsonCallbacks has a callback, the check is handed to it with a null
        // result and an empty payload. Otherwise the request must be an InvisibleCheckCallback:
        // its checker appends the player reference to its continuous-invisible list and increments
        // its count, and reportContinuous compares that count with the allowed maximum.
        invisibleCheck = new ListenerAttachable() {
            @Override
            public void attachListener(@NonNull ListenerAttachable.Listener request) {
                JsonResultCallback jsonResultCallback = jsonCallbacks.get(4);
                if (jsonResultCallback != null) {
                    jsonResultCallback.onResult(null, new JsonResultCallback.ResultPayload() {});
                } else {
                    InvisibleCheckCallback invisibleCheckCallback = (InvisibleCheckCallback) request;
                    PlayerLogger.i("MultiPlayingChecker", "", "invisible player canPlay:false");
                    MultiPlayingChecker checker = invisibleCheckCallback.checker;
                    WeakReference playerRef = invisibleCheckCallback.reference;
                    checker.continuousInvisiblePlayers.add(playerRef);
                    checker.reportContinuous(++checker.invisibleCount, MultiPlayingChecker.maxContinuousInvisibleCount,
                            "continuous_invisible", checker.continuousInvisiblePlayers);
                }
            }
        };
        // Normalizes the bundle (a fresh one for null), stamps key_play_index 0, and applies the
        // per-code bookkeeping below before dispatching through dispatchEvent. Each early return
        // suppresses dispatch for an event deferred until start() or a stop on an illegal business
        // id. Codes -99019 and -99099 are dispatched but not logged.
        eventListener = new EventListener() {

            @Override
            public void onEvent(int eventCode, Bundle bundle) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                boolean notStarted = false;
                bundle.putInt("key_play_index", 0);
                // A start event that arrives while session state 103 says not playing is parked
                // instead of dispatched. start() replays it as 1004.
                if (eventCode == -99032) {
                    DefaultParamHolder state103 = (DefaultParamHolder) playerSession.getPlayerState(103);
                    if (!state103.param.getBoolean("bool_is_playing")) {
                        startEventPending = true;
                        pendingStartBundle = bundle;
                        PlayerLogger.e("InnerPlayController", playerTag, "start not called, return");
                        return;
                    }
                } else if (eventCode == -99010) {
                    stallStartMs = System.currentTimeMillis();
                } else if (eventCode == -99011) {
                    if (stallStartMs > 0L) {
                        lastStallEndMs = System.currentTimeMillis();
                    }
                    stallStartMs = 0L;
                } else if (eventCode == -99015) {
                    Stopwatch handler = getRetryHandler(retryType);
                    if (handler != null) {
                        handler.pause();
                    }
                    retryType = 0;
                } else if (eventCode == -99075) {
                    if (ListenerShell.getInstance().isActive()) {
                        PlayControlState state = controlState;
                        if (!PapmUtils.isVideoBusinessId(state.businessId, state.subBusinessId)) {
                            doStop(1);
                            AppShell appShell = AppShell.getInstance();
                            appShell.ensureService();
                            AppService service = appShell.service;
                            if (service != null) {
                                service.showDebugToast("播放器未设置或错误设置bizId/subBizId，debug下停止播放，有疑问联系张三/李四");
                            } else {
                                appShell.reportMissingImpl();
                            }
                            return;
                        }
                    }
                    // Checked before reallyStarted is set, so the report fields below are still
                    // written for a deferred event. Only its dispatch and the invisible-check
                    // install wait for start().
                    if (checkPlayStateReallyStart) {
                        DefaultParamHolder state103 = (DefaultParamHolder) playerSession.getPlayerState(103);
                        if (!state103.param.getBoolean("bool_is_playing")) {
                            notStarted = true;
                        }
                    }
                    reallyStarted = true;
                    stallStartMs = 0L;
                    lastStallEndMs = 0L;
                    // Any report still pending from an earlier really-start is cancelled before a
                    // new one is scheduled with no delay on the AVSDK pool.
                    if (reportMemEnabled) {
                        PlayerReporter playerReporter = getPlayerSession();
                        Future future = playerReporter.reportFuture;
                        if (future != null) {
                            future.cancel(true);
                        }
                        playerReporter.reportFuture = ThreadPoolDelegate.Holder.INSTANCE.scheduleTask(ThreadBiz.AVSDK,
                                "InnerPlayController#reportMem", playerReporter.reportRunnable, 0L);
                    }
                    reporter.setFloat("really_start", 1.0F);
                    // Written once per play, while the report reads negative. Example:
                    // startElapsedMs 10,000 and long_really_start 10,450 give 450. A negative gap
                    // is clamped to 0.
                    if (reporter.getFloat("fst_really_start_dur") < 0.0F) {
                        long delay = bundle.getLong("long_really_start") - startElapsedMs;
                        float duration = delay >= 0L ? delay : 0.0F;
                        reporter.setFloat("fst_really_start_dur", duration);
                    }
                    if (notStarted) {
                        pendingReallyStartBundle = bundle;
                        PlayerLogger.e("InnerPlayController", playerTag, "not in start state, return");
                        return;
                    }
                    // Param 222 hands the session the invisible-play check once playback is real.
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    params.param.setObject("obj_invisible_check", InnerPlayController.this.invisibleCheck);
                    session.setParams(222, params);
                } else if (eventCode == -99076) {
                    DefaultParamHolder state107 = (DefaultParamHolder) playerSession.getPlayerState(107);
                    String coreAddress = state107.param.getString("str_get_core_player_addr");
                    playerTag = InnerPlayController.this.hashCode() + "@" + coreAddress;
                } else if (eventCode == -99018) {
                    // Each field is captured only while the report reads negative. So the first
                    // -99018 of a play sets codec_type from int32_video_decode of property 1012,
                    // and is_hevc as 1 for H.265, else 0.
                    if (reportCodecInfo) {
                        PlayerSession curSession = playerSession;
                        if (reporter.getFloat("codec_type") < 0.0F) {
                            DefaultParamHolder reportInt = (DefaultParamHolder) curSession.getReportProperty(1012);
                            float codecType = reportInt.param.getInt32("int32_video_decode");
                            reporter.setFloat("codec_type", codecType);
                        }
                        if (reporter.getFloat("is_hevc") < 0.0F) {
                            DefaultParamHolder boolProp = (DefaultParamHolder) curSession.getReportProperty(1001);
                            float isHevc = boolProp.param.getBoolean("bool_is_h265") ? 1.0F : 0.0F;
                            reporter.setFloat("is_hevc", isHevc);
                        }
                    }
                } else if (eventCode == -99078) {
                    // Counts core prepares in the current play, including those issued by internal
                    // recoveries.
                    corePlayerPrepareCount += 1L;
                } else if (eventCode == -99079) {
                    // Codes -99079, -99080, -99081, -99082, -99083 and -99085 carry results of
                    // asynchronous core calls. reportResult records each one under the matching
                    // key with the same rules as a synchronous result.
                    int result = bundle.getInt("int_prepare_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "prepare async result is: " + result);
                    reportResult("prepare_result", result);
                } else if (eventCode == -99080) {
                    int result = bundle.getInt("int_start_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "start async result is: " + result);
                    reportResult("start_result", result);
                } else if (eventCode == -99081) {
                    int result = bundle.getInt("int_pause_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "pause async result is: " + result);
                    reportResult("pause_result", result);
                } else if (eventCode == -99082) {
                    int result = bundle.getInt("int_stop_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "stop async result is: " + result);
                    reportResult("stop_result", result);
                } else if (eventCode == -99083) {
                    int result = bundle.getInt("int_seek_to_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "seekTo async result is: " + result);
                    reportResult("seek_to_result", result);
                } else if (eventCode == -99085) {
                    int result = bundle.getInt("int_release_ret");
                    PlayerLogger.i("InnerPlayController", playerTag, "start async result is: " + result);
                    reportResult("release_result", result);
                } else if (eventCode == -99071) {
                    // First-frame delay measured from modelSetMs, the elapsed realtime at
                    // prepare(). invokeParams 1078 writes the same key from prepareTimeMs, and
                    // whichever arrives first in the play wins.
                    long timeMs = bundle.getLong("long_display_real_time");
                    reportFirstFrame(timeMs, modelSetMs);
                } else if (eventCode == -99005) {
                    // Pause and stop events are stamped with the reason given to doPause or
                    // doStop. pause() passes 1, and an illegal business id on really-start stops
                    // with 1.
                    bundle.putInt("pause_reason", pauseReason);
                } else if (eventCode == -99007) {
                    bundle.putInt("stop_reason", stopReason);
                }
                // Dispatch comes after the bookkeeping so listeners see the added pause_reason and
                // stop_reason keys.
                dispatchEvent(eventCode, bundle);
                if (eventCode != -99019 && eventCode != -99099) {
                    PlayerLogger.i("InnerPlayController", playerTag,
                            "dispatchEventListener: " + eventCode + " " + bundle);
                }
            }

        };
        // Runs recoveries in a fixed order: 403 URL refresh, etag restart, RTC-to-FLV degrade (if
        // enabled), then the live error handler (if fast open). It returns at the first one that
        // starts, and each requires canRetry, so nothing is retried while paused, stopped or
        // releasing. Only when all decline is error_code recorded and the error passed to
        // notifyErrorListeners. The exception listener also ends here for codec errors it cannot
        // degrade.
        errorEventListener = new InfoListener() {
            @Override
            public void onInfo(int errorCode, Bundle bundle) {
                Bundle extra = bundle != null ? bundle : new Bundle();
                extra.putInt("key_play_index", 0);
                PlayerLogger.e("InnerPlayController", playerTag,
                        "onErrorEvent, errorCode: " + errorCode + " extra: " + extra);
                // Whatever recovery was running stops its clock first, since this error either
                // ends it or replaces it.
                Stopwatch retryHandler = getRetryHandler(retryType);
                if (retryHandler != null) {
                    retryHandler.pause();
                }
                // refresh the url on http 403
                boolean forbiddenRetried;
                if (!canRetry()) {
                    forbiddenRetried = false;
                } else {
                    // The 403 step needs a session, the stopwatch's refreshOn403 switch, an
                    // extra_code equal to AVERROR_HTTP_FORBIDDEN, a data source and a slot-1
                    // callback. The callback receives origin_url, feed_id and page_from; a
                    // JSONException is only logged, so a partially filled object can still be
                    // sent. The DeferredPlayTask carries the session, stream, source and an
                    // ErrorFallbackTask built from this error.
                    ErrorFallbackTask fallback = new ErrorFallbackTask(InnerPlayController.this, errorCode, extra);
                    RefreshOn403Stopwatch refresher = (RefreshOn403Stopwatch) refreshOn403Timer;
                    InnerPlayController player = refresher.player;
                    PlayerSession session = player.playerSession;
                    BitStream stream = player.getBitStream();
                    Map<Integer, JsonResultCallback> callbacks = refresher.player.jsonCallbacks;
                    boolean refreshing;
                    if (session != null && refresher.refreshOn403 && extra.getInt("extra_code") == AVError.AVERROR_HTTP_FORBIDDEN) {
                        DataSource source = session.sessionState.mediaState.dataSource;
                        JsonResultCallback callback = callbacks.get(1);
                        if (source != null && callback != null) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("origin_url", source.getOriginUrl());
                                object.put("feed_id", source.getFeedId());
                                object.put("page_from", source.getPlayerPageFrom());
                            } catch (JSONException e) {
                                PlayerLogger.e("HttpForbiddenManager", refresher.logTag, e.getMessage());
                            }
                            callback.onResult(object, new DeferredPlayTask(refresher, session, stream, source,
                                    fallback));
                            refreshing = true;
                        } else {
                            refreshing = false;
                        }
                    } else {
                        refreshing = false;
                    }
                    if (refreshing) {
                        getPlayerSession().putFloat("retry_play", 1.0F);
                        forbiddenRetried = true;
                    } else {
                        forbiddenRetried = false;
                    }
                }
                // A started refresh swallows the error: retry_play is set and no listener is told.
                if (forbiddenRetried) {
                    getPlayerSession().putFloat("retry_play", 1.0F);
                    return;
                }
                // etag error: prepare and start again from the current position
                boolean etagRetried;
                // The etag step restarts content that is neither live nor unset when extra_code is
                // ECACHE_ETAG_CHANGED or AVERROR_HTTP_RANGE_NOT_SATISFIABLE, while the stopwatch's
                // retryCount is below 3. It calls the session's prepare and start directly, so the
                // data source and options are not rebuilt.
                if (canRetry()) {
                    EtagRetryStopwatch etag = (EtagRetryStopwatch) etagRetryTimer;
                    PlayerSession session = etag.player.playerSession;
                    boolean restarted;
                    if (session != null && EtagRetryStopwatch.etagRetryEnabled
                            && (extra.getInt("extra_code") == AVError.ECACHE_ETAG_CHANGED || extra.getInt("extra_code") == AVError.AVERROR_HTTP_RANGE_NOT_SATISFIABLE)
                            && !etag.player.isPlayModelLiveOrUnset() && etag.retryCount < 3) {
                        // A resume point strictly inside (0, duration) is queued through code
                        // 1069. Example: position 12,000 of 60,000 adds seek-at-start 12,000,
                        // while position 0 or the end restarts from the beginning. 1069 skips the
                        // option if the session already reports prepared.
                        if (!etag.player.isPlayModelLiveOrUnset()) {
                            long currentPosition = etag.player.getCurrentPosition();
                            if (currentPosition > 0L && currentPosition < etag.player.getDuration()) {
                                InnerPlayController player = etag.player;
                                DefaultParamHolder params = new PlayerParams();
                                params.param.setInt64("long_seek_on_start_ms", currentPosition);
                                player.invokeParams(1069, params);
                            }
                        }
                        int prepareResult = session.prepare();
                        int startResult = session.start();
                        etag.player.reportResult("prepare_result", prepareResult);
                        etag.player.reportResult("start_result", startResult);
                        etag.retryCount++;
                        // startTime is kept from the first retry, so the elapsed cost covers every
                        // retry in the play.
                        if (etag.startTime == 0L) {
                            etag.startTime = SystemClock.elapsedRealtime();
                        }
                        restarted = true;
                    } else {
                        restarted = false;
                    }
                    if (restarted) {
                        retryType = 1;
                        etagRetried = true;
                    } else {
                        etagRetried = false;
                    }
                } else {
                    etagRetried = false;
                }
                if (etagRetried) {
                    getPlayerSession().putFloat("retry_play", 1.0F);
                    return;
                }
                if (rtcDegradeFlvEnabled) {
                    boolean degraded;
                    if (!canRetry()) {
                        degraded = false;
                    } else {
                        PlayDataHandler handler = playModelHolder;
                        RtcDegradeStopwatch rtc = (RtcDegradeStopwatch) rtcDegradeMarker;
                        BitStream stream;
                        String url;
                        boolean switched;
                        if (RtcDegradeStopwatch.rtcDegradeError.contains("" + errorCode) && handler != null
                                && (stream = handler.selectedStream) != null && (url = stream.url) != null
                                && url.startsWith("webrtc://") && rtc.player != null) {
                            PlayRequest model = handler.playOption;
                            if (model != null) {
                                PlayRequest.Builder builder = model.builder;
                                builder.useRtc = false;
                                PlayRequest degradedModel = builder.build();
                                InnerPlayController player = rtc.player;
                                player.recordPlayingDuration();
                                player.doPrepare(degradedModel, false);
                                rtc.player.start();
                                rtc.retryCount++;
                                if (rtc.startTime == 0L) {
                                    rtc.startTime = SystemClock.elapsedRealtime();
                                }
                                PlayerLogger.i("RtcErrorManager", "", "rtc error degrade flv");
                            }
                            switched = true;
                        } else {
                            switched = false;
                        }
                        if (switched) {
                            retryType = 11;
                            degraded = true;
                        } else {
                            degraded = false;
                        }
                    }
                    if (degraded) {
                        getPlayerSession().putFloat("retry_play", 1.0F);
                        return;
                    }
                }
                LiveErrorHandler handler;
                // The live handler is consulted only with fast open on and a handler installed by
                // 1044. When it accepts the error, no listener is told.
                boolean handled = canRetry() && fastOpenEnabled && (handler = liveErrorHandler) != null
                        && handler.handleError(errorCode, extra);
                if (handled) {
                    PlayerLogger.i("InnerPlayController", playerTag,
                            "LiveErrorHandler will handle this, do not throw to biz");
                    return;
                }
                // The same extra_code goes into the report as a float and as a string before
                // listeners are told. A bundle without extra_code reads as 0.
                float errorCodeValue = extra.getInt("extra_code");
                reporter.setFloat("error_code", errorCodeValue);
                String errorCodeStr = "" + extra.getInt("extra_code");
                reporter.setString("error_code_str", errorCodeStr);
                notifyErrorListeners(InnerPlayController.this, errorCode, extra);
            }
        };
        // Decides by exception code. Codec errors try a degradation ladder, -56003 and -56004 try
        // a restart, and any other code is only logged. A codec error that cannot be degraded is
        // re-raised through errorEventListener; a declined -56003 or -56004 is not.
        exceptionEventListener = new ExtraInfoListener() {

            @Override
            public void onExtraInfo(int exceptionCode, int extraCode, Bundle bundle) {
                Bundle extra = bundle != null ? bundle : new Bundle();
                boolean retried = false;
                extra.putInt("key_play_index", 0);
                PlayerLogger.e("InnerPlayController", playerTag,
                        "onExceptionEvent " + exceptionCode + " extra: " + extraCode + " bundle: " + extra);
                if (reportCodecInfo) {
                    reporter.setFloat("exception_code", exceptionCode);
                    reporter.setFloat("exception_extra_code", extraCode);
                }
                // With the exception optimization on, any exception during stop or release is
                // dropped after logging, with no recovery and no listener call.
                boolean stoppedOrReleasing = ((DefaultParamHolder) getProperty(1064)).param.getBoolean("bool_is_stop")
                        || ((DefaultParamHolder) getProperty(1025)).param.getBoolean("bool_has_releasing");
                if (InnerPlayerGreyUtil.enableExceptionOpt() && stoppedOrReleasing) {
                    return;
                }
                // The codec branch takes -55001 and -55002, and takes ETRON_VDEC_NOT_FOUND only
                // for live or unset requests. ETRON_VDEC_NOT_FOUND on other content lands here and
                // is only logged.
                if (exceptionCode != -55001
                        && (!isPlayModelLiveOrUnset() || exceptionCode != AVError.ETRON_VDEC_NOT_FOUND)
                        && exceptionCode != -55002) {
                    // Buffering timeout: the current request is re-prepared through
                    // restartWithModel and started, except for sceneType 1 requests. The retry is
                    // counted on the buffering stopwatch.
                    if (exceptionCode == -56003) {
                        if (canRetry()) {
                            BasicStopwatch buffering = bufferingStopwatch;
                            PlayDataHandler handler = playModelHolder;
                            if (buffering.player != null && handler != null) {
                                PlayRequest model = handler.playOption;
                                if (model != null && model.sceneType != 1) {
                                    PlayerLogger.i("BufferingTimeOutManager", "", "retry prepare and start");
                                    buffering.player.restartWithModel(handler.playOption);
                                    if (handler.playOption.sceneType != 1) {
                                        buffering.player.start();
                                        buffering.retryCount++;
                                        if (buffering.startTime == 0L) {
                                            buffering.startTime = SystemClock.elapsedRealtime();
                                        }
                                    }
                                    retried = true;
                                }
                            }
                        }
                        if (retried) {
                            retryType = 4;
                            getPlayerSession().putFloat("retry_play", 1.0F);
                        }
                    } else if (exceptionCode == -56004) {
                        // High latency: a retry happens only when the listener shell is not
                        // enabled, the request is not sceneType 1, at least retryFrequency ms have
                        // passed since the last start(), and extraCode reaches tcpThreshold.
                        // Example: with retryFrequency 10,000 and a start 8,000 ms ago, there is
                        // no retry.
                        if (canRetry()) {
                            HighLatencyStopwatch latency = highLatencyStopwatch;
                            PlayDataHandler handler = playModelHolder;
                            long startedTime = startedTimeMs;
                            if (latency.player != null && !ListenerShell.getInstance().isEnabled() && handler != null) {
                                PlayRequest model = handler.playOption;
                                if (model != null && model.sceneType != 1
                                        && System.currentTimeMillis() - startedTime >= latency.retryFrequency
                                        && extraCode >= latency.tcpThreshold) {
                                    PlayerLogger.i("HighLatencyManager", "", "retry prepare and start");
                                    latency.player.restartWithModel(handler.playOption);
                                    latency.player.start();
                                    latency.retryCount++;
                                    if (latency.startTime == 0L) {
                                        latency.startTime = SystemClock.elapsedRealtime();
                                    }
                                    retried = true;
                                }
                            }
                        }
                        if (retried) {
                            retryType = 6;
                            getPlayerSession().putFloat("retry_play", 1.0F);
                        }
                    }
                } else {
                    // decoder errors: degrade the codec step by step
                    retry: {
                        // The labeled block lets the drain-failed case leave with retried true
                        // without restarting. Degradation proceeds only while retryCount is at
                        // most maxRetryCount, and retryCount grows only when a restart actually
                        // starts playback.
                        if (canRetry()) {
                            MediaCodecExceptionManager manager = (MediaCodecExceptionManager) playerEventSink;
                            PlayDataHandler handler = playModelHolder;
                            if (manager.retryCount <= manager.maxRetryCount) {
                                // With hevcRetryEnabled and a stop or release in progress, nothing
                                // is retried, so the exception falls through to the error
                                // listener.
                                if (MediaCodecExceptionManager.hevcRetryEnabled
                                        && (((DefaultParamHolder) manager.player.getProperty(1064)).param.getBoolean("bool_is_stop")
                                        || ((DefaultParamHolder) manager.player.getProperty(1025)).param.getBoolean("bool_has_releasing"))) {
                                    PlayerLogger.i("MediaCodecExceptionManager", manager.logTag,
                                            "stop or release called, return");
                                } else {
                                    // For -55002 the position is saved for the seek below. With
                                    // drainFailedOptEnabled, an extra of -54003 is absorbed up to
                                    // maxDecodeCount times with no restart.
                                    if (exceptionCode == -55002) {
                                        manager.exceptionHappened = true;
                                        manager.lastPosition = manager.player.getCurrentPosition();
                                        if (manager.drainFailedOptEnabled && extraCode == -54003
                                                && manager.decodeCount < manager.maxDecodeCount) {
                                            PlayerLogger.i("MediaCodecExceptionManager", manager.logTag,
                                                    "mediacodec decode exception count: " + manager.decodeCount
                                                    + " pos: " + manager.lastPosition);
                                            manager.decodeCount++;
                                            retried = true;
                                            break retry;
                                        }
                                    }
                                    // One rung per exception. Hardware H.265 not yet degraded goes
                                    // to software H.265; software H.265 not yet H.264-degraded
                                    // goes to H.264; otherwise the request goes to software H.264
                                    // if that has not been done. Example: a hardware H.265 request
                                    // goes soft H.265, then H.264 (clearing useSwH265), then soft
                                    // H.264. A fourth exception finds no rung, and a null request
                                    // finds none either.
                                    if (handler != null) {
                                        PlayRequest model = handler.playOption;
                                        boolean started;
                                        // Decides whether to resume after the re-prepare. The
                                        // source is the external-started property when the
                                        // target-state optimization is on, and isPlaying
                                        // otherwise.
                                        if (InnerPlayerGreyUtil.enableTargetStateOpt()) {
                                            started = ((DefaultParamHolder) manager.player.getProperty(1084)).param
                                                    .getBoolean("bool_is_external_started");
                                        } else {
                                            started = manager.player.isPlaying();
                                        }
                                        if (model != null && model.useHwH265 && !model.softH265Degraded) {
                                            PlayerLogger.e("MediaCodecExceptionManager", manager.logTag,
                                                    "degrade to softH265");
                                            PlayRequest.Builder builder = model.builder;
                                            builder.useHwH265 = false;
                                            builder.useSwH265 = true;
                                            builder.softH265Degraded = true;
                                            PlayRequest degradedModel = builder.build();
                                            // For sceneType 1 requests hit by -55002, the saved
                                            // position is queued as seek-at-start before the
                                            // internal re-prepare, but only if it lies inside (0,
                                            // duration).
                                            if (exceptionCode == -55002 && degradedModel.sceneType == 1) {
                                                long position = manager.lastPosition;
                                                if (position > 0L && position < manager.player.getDuration()) {
                                                    InnerPlayController player = manager.player;
                                                    DefaultParamHolder params = new PlayerParams();
                                                    params.param.setInt64("long_seek_on_start_ms", manager.lastPosition);
                                                    player.invokeParams(1069, params);
                                                }
                                            }
                                            InnerPlayController player = manager.player;
                                            player.recordPlayingDuration();
                                            player.doPrepare(degradedModel, false);
                                            if (manager.reportFailedEnabled) {
                                                manager.player.getPlayerSession().putFloat("retry_play", 1.0F);
                                            }
                                            // Playback resumes only for requests other than
                                            // sceneType 1, or when it was already started.
                                            // Otherwise the re-prepared player is left prepared
                                            // but not started.
                                            if (degradedModel.sceneType != 1 || started) {
                                                manager.player.start();
                                                manager.retryCount++;
                                                if (manager.startTime == 0L) {
                                                    manager.startTime = SystemClock.elapsedRealtime();
                                                }
                                            }
                                            retried = true;
                                        } else if (model == null || !model.useSwH265 || model.h264Degraded) {
                                            if (model != null && !model.softH264Degraded) {
                                                PlayerLogger.e("MediaCodecExceptionManager", manager.logTag,
                                                        "degrade to softH264");
                                                PlayRequest.Builder builder = model.builder;
                                                builder.useHwH265 = false;
                                                builder.useSwH265 = false;
                                                builder.softH264Degraded = true;
                                                PlayRequest degradedModel = builder.build();
                                                if (exceptionCode == -55002 && degradedModel.sceneType == 1) {
                                                    long position = manager.lastPosition;
                                                    if (position > 0L && position < manager.player.getDuration()) {
                                                        InnerPlayController player = manager.player;
                                                        DefaultParamHolder params = new PlayerParams();
                                                        params.param.setInt64("long_seek_on_start_ms", manager.lastPosition);
                                                        player.invokeParams(1069, params);
                                                    }
                                                }
                                                InnerPlayController player = manager.player;
                                                player.recordPlayingDuration();
                                                player.doPrepare(degradedModel, false);
                                                if (manager.reportFailedEnabled) {
                                                    manager.player.getPlayerSession().putFloat("retry_play", 1.0F);
                                                }
                                                int playType = model.sceneType;
                                                retried = true;
                                                if (playType != 1 || started) {
                                                    manager.player.start();
                                                    manager.retryCount++;
                                                    if (manager.startTime == 0L) {
                                                        manager.startTime = SystemClock.elapsedRealtime();
                                                    }
                                                }
                                            }
                                        } else {
                                            PlayerLogger.e("MediaCodecExceptionManager", manager.logTag, "degrade to H264");
                                            PlayRequest.Builder builder = model.builder;
                                            builder.useHwH265 = false;
                                            builder.useSwH265 = false;
                                            builder.h264Degraded = true;
                                            PlayRequest degradedModel = builder.build();
                                            if (exceptionCode == -55002 && degradedModel.sceneType == 1) {
                                                long position = manager.lastPosition;
                                                if (position > 0L && position < manager.player.getDuration()) {
                                                    InnerPlayController player = manager.player;
                                                    DefaultParamHolder params = new PlayerParams();
                                                    params.param.setInt64("long_seek_on_start_ms", manager.lastPosition);
                                                    player.invokeParams(1069, params);
                                                }
                                            }
                                            InnerPlayController player = manager.player;
                                            player.recordPlayingDuration();
                                            player.doPrepare(degradedModel, false);
                                            if (manager.reportFailedEnabled) {
                                                manager.player.getPlayerSession().putFloat("retry_play", 1.0F);
                                            }
                                            int playType = model.sceneType;
                                            retried = true;
                                            if (playType != 1 || started) {
                                                manager.player.start();
                                                manager.retryCount++;
                                                if (manager.startTime == 0L) {
                                                    manager.startTime = SystemClock.elapsedRealtime();
                                                }
                                                retried = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Unrecovered codec errors enter the full error chain, so the 403, etag and
                    // other recoveries can still catch them. A successful degrade, or an absorbed
                    // drain failure, is tagged as retryType 5.
                    if (!retried) {
                        InnerPlayController.this.errorEventListener.onInfo(exceptionCode, extra);
                    } else {
                        retryType = 5;
                        getPlayerSession().putFloat("retry_play", 1.0F);
                    }
                }
            }
        };
        // Raw data callbacks go only to playListeners, each through eventCodeMapper. The receiver
        // group does not receive them.
        dataEventListener = new DataListener() {
            @Override
            public void onData(int eventCode, byte[] data, Bundle bundle) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("key_play_index", 0);
                for (PlayerEventListener listener : playListeners) {
                    eventCodeMapper.dispatchMediaCodeEvent(null, listener, eventCode, data, bundle);
                }
            }
        };
        long initStartTime = System.currentTimeMillis();
        if (firstInitTimeMs == 0L) {
            firstInitTimeMs = initStartTime;
        }
        PlayerLogger.i("InnerPlayController", playerTag, "construct called");
        playerSession = new PlayerSession(context, null);
        init();
        getPlayerSession().putFloat("t_pc_init", System.currentTimeMillis() - initStartTime);
        if (!firstInitReported) {
            firstInitReported = true;
            getPlayerSession().putFloat("first_init_dur", System.currentTimeMillis() - initStartTime);
        }
        // Counted only while the report flag is on. release decrements under the same flag.
        if (InnerPlayerGreyUtil.ENABL_PLAYCONTROLLERMANAGER_REPORT_DATA) {
            TimerReporter.instanceCount.incrementAndGet();
        }
    }

    /**
     * The business listener must be a CallbackWrapper; its handler receives the error, and the
     * report is flushed only when such a listener is set. Play listeners are then told through
     * onNotify whether or not a business listener exists.
     */
    public static void notifyErrorListeners(InnerPlayController player, int errorCode, Bundle extra) {
        ReceiverListener listener = player.playerListener;
        if (listener != null) {
            InfoListener errorListener = ((CallbackWrapper) listener).handler;
            if (errorListener != null) {
                errorListener.onInfo(errorCode, extra);
            }
            player.reportRetryStats();
        }
        for (PlayerEventListener eventListener : player.playListeners) {
            if (eventListener != null) {
                eventListener.onNotify(errorCode, extra);
            }
        }
    }

    /**
     * Two streams match only when both exist and their URLs are equal, so going from null to null
     * counts as a change. Example: two streams with url "a" match, while a null stream never
     * matches anything.
     */
    public final boolean isSameStream(BitStream src, BitStream target) {
        return src != null && target != null && TextUtils.equals(src.url, target.url);
    }

    /**
     * All three flags come from session state 103 through getProperty. Any one of paused, stopped
     * or releasing blocks every automatic recovery.
     */
    public final boolean canRetry() {
        boolean isPause = ((DefaultParamHolder) getProperty(1058)).param.getBoolean("bool_is_pause");
        boolean isStop = ((DefaultParamHolder) getProperty(1064)).param.getBoolean("bool_is_stop");
        boolean isRelease = ((DefaultParamHolder) getProperty(1025)).param.getBoolean("bool_has_releasing");
        return !isPause && !isStop && !isRelease;
    }

    /**
     * Copies the handler's level, float and string stats into the report before the session
     * prepare. Afterwards it copies the level stats into the session reporter and clears the float
     * and string stats so they are not sent again; the level stats stay. urlChanged is reset once
     * the prepare has been issued.
     */
    public final int doPrepareResult() {
        PlayDataHandler handler = this.playModelHolder;
        if (handler != null) {
            Map<String, Float> floatStats = handler.floatStats;
            Map<String, String> stringStats = handler.stringStats;
            for (Map.Entry<String, Float> entry : handler.levelStats.entrySet()) {
                reporter.setFloat(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Float> entry : floatStats.entrySet()) {
                reporter.setFloat(entry.getKey(), entry.getValue());
                PlayerLogger.i("InnerPlayController", playerTag,
                        "addReportData: " + entry.getKey() + " " + entry.getValue());
            }
            for (Map.Entry<String, String> entry : stringStats.entrySet()) {
                reporter.setString(entry.getKey(), entry.getValue());
                PlayerLogger.i("InnerPlayController", playerTag,
                        "addReportStrData: " + entry.getKey() + " " + entry.getValue());
            }
        }
        int result = playerSession.prepare();
        urlChanged = false;
        PlayDataHandler dataHandler = this.playModelHolder;
        if (dataHandler != null) {
            for (Map.Entry<String, Float> entry : dataHandler.levelStats.entrySet()) {
                getPlayerSession().putFloat(entry.getKey(), entry.getValue());
            }
            dataHandler.floatStats.clear();
            dataHandler.stringStats.clear();
        }
        reportResult("prepare_result", result);
        return result;
    }

    /**
     * Releases every retry stopwatch, including the codec manager held as playerEventSink.
     * liveErrorHandler is not touched here.
     */
    public final void releaseHandlers() {
        bufferingStopwatch.release();
        ((Stopwatch) playerEventSink).release();
        highLatencyStopwatch.release();
        ((Stopwatch) refreshOn403Timer).release();
        ((Stopwatch) etagRetryTimer).release();
        ((Stopwatch) rtcDegradeMarker).release();
    }

    public void removePlayListener(@Nullable PlayerEventListener playEventListener) {
        PlayerLogger.i("InnerPlayController", playerTag, "removePlayListener: " + playEventListener);
        if (playEventListener != null) {
            playListeners.remove(playEventListener);
        }
    }

    /**
     * Sets video_display, and once per play sets first_video_frame_rendering_duration as the gap
     * between the two times, clamped at 0. Example: a model-set time of 5,000 and a display time
     * of 5,320 give 320.
     */
    public final void reportFirstFrame(long videoDisplayedTime, long modelSetTime) {
        reporter.setFloat("video_display", 1.0F);
        if (reporter.getFloat("first_video_frame_rendering_duration") < 0.0F) {
            long delay = videoDisplayedTime - modelSetTime;
            float duration = delay >= 0L ? delay : 0.0F;
            reporter.setFloat("first_video_frame_rendering_duration", duration);
        }
    }

    /**
     * Flushes the play's report. The active recovery is stamped as quit_retry_type, and each
     * helper with a nonzero count adds its count and elapsed cost. Async results still at 1 past
     * the timeout become -997. The tracking call is guarded by the changed flag, so it runs once
     * until doPrepare resets the report. Finally retryType is cleared and the session's
     * playingDuration set to -1, so recordPlayingDuration cannot add it twice.
     */
    public final void reportRetryStats() {
        int type = this.retryType;
        if (type != 0) {
            reporter.setFloat("quit_retry_type", type);
            Stopwatch handler = getRetryHandler(this.retryType);
            if (handler != null) {
                handler.pause();
            }
        }
        if (bufferingStopwatch.getRetryCount() != 0) {
            reporter.setFloat("retry_buffering_timeout_count", bufferingStopwatch.getRetryCount());
            reporter.setFloat("retry_buffering_timeout_cost", bufferingStopwatch.getElapsedTime());
        }
        if (((Stopwatch) playerEventSink).getRetryCount() != 0) {
            reporter.setFloat("retry_hevc_exception_count", ((Stopwatch) playerEventSink).getRetryCount());
            reporter.setFloat("retry_hevc_exception_cost", ((Stopwatch) playerEventSink).getElapsedTime());
        }
        if (highLatencyStopwatch.getRetryCount() != 0) {
            reporter.setFloat("retry_high_latency_count", highLatencyStopwatch.getRetryCount());
            reporter.setFloat("retry_high_latency_cost", highLatencyStopwatch.getElapsedTime());
        }
        if (((Stopwatch) refreshOn403Timer).getRetryCount() != 0) {
            reporter.setFloat("retry_err_403_count", ((Stopwatch) refreshOn403Timer).getRetryCount());
            reporter.setFloat("retry_err_403_cost", ((Stopwatch) refreshOn403Timer).getElapsedTime());
        }
        if (((Stopwatch) etagRetryTimer).getRetryCount() != 0) {
            reporter.setFloat("retry_err_etag_count", ((Stopwatch) etagRetryTimer).getRetryCount());
            reporter.setFloat("retry_err_etag_cost", ((Stopwatch) etagRetryTimer).getElapsedTime());
        }
        LiveErrorHandler handler = liveErrorHandler;
        if (handler != null) {
            int retryCount = handler.totalRetryCount;
            if (retryCount != 0) {
                reporter.setFloat("retry_live_error_count", retryCount);
                reporter.setFloat("retry_live_error_cost", liveErrorHandler.playDuration);
            }
        }
        if (((Stopwatch) rtcDegradeMarker).getRetryCount() != 0) {
            reporter.setFloat("retry_rtc_degrade_count", ((Stopwatch) rtcDegradeMarker).getRetryCount());
            reporter.setFloat("retry_rtc_degrade_cost", ((Stopwatch) rtcDegradeMarker).getElapsedTime());
        }
        reporter.setFloat("core_player_prepare_count", corePlayerPrepareCount);
        if (reportErrorCodeEnabled && getPlayerSession().stringReportMap.get("error_code_str") != null) {
            reporter.setString("error_code_str", getPlayerSession().stringReportMap.get("error_code_str"));
        }
        if (reportErrorCodeEnabled && getPlayerSession().getFloatValue("error_code") != 0.0F) {
            reporter.setFloat("error_code", getPlayerSession().getFloatValue("error_code"));
        }
        if (controlState.useCache) {
            reporter.setFloat("playinfo_unmatched_showid", 1.0F);
        }
        // 整体执行时间判断
        long endTime = System.currentTimeMillis();
        // Pairs each action with the time of its last call. Stop and release results are not
        // checked here.
        reportTimeGap("prepare_result", prepareTimeMs, endTime);
        reportTimeGap("start_result", startTimeMs, endTime);
        reportTimeGap("seek_to_result", seekTimeMs, endTime);
        reportTimeGap("pause_result", pauseTimeMs, endTime);
        PlayerProperties properties = this.reporter;
        // video_will_play is set only when both a prepare and a start were stamped in this play.
        // Scenarios 1 and 3 report as event 90553, and every other scenario as 90554.
        if (!properties.changed) {
            if (properties.longs.containsKey("stat_prepare") && properties.longs.containsKey("stat_start")) {
                properties.floats.put("video_will_play", 1.0F);
            }
            PlayerLogger.i("PlayerControllerReporter", properties.logId,
                    "playcontroller float report map is: " + properties.floats);
            PlayerLogger.i("PlayerControllerReporter", properties.logId,
                    "playcontroller string report map is: " + properties.strings);
            int scenario = (int) properties.getFloat("play_scenario");
            long eventId = scenario != 1 && scenario != 3 ? 90554L : 90553L;
            TrackerShell.getInstance().trackTiming(eventId, properties.strings, properties.floats);
            properties.changed = true;
        }
        this.retryType = 0;
        getPlayerSession().playingDuration = -1.0F;
    }

    /**
     * For stop, start, seek, release and pause, a recorded negative result is kept, so a failure
     * survives later successes; unset or non-negative values are overwritten. Example:
     * start_result -1 followed by 0 stays -1. prepare_result is always overwritten, and a negative
     * prepare flushes the report at once. Other action names are ignored.
     */
    public void reportResult(String action, int result) {
        switch (action) {
            case "stop_result":
            case "start_result":
            case "seek_to_result":
            case "release_result":
            case "pause_result":
                if (reporter.floats.containsKey(action) && !(reporter.getFloat(action) >= 0.0F)) {
                    break;
                }
                reporter.setFloat(action, result);
                break;
            case "prepare_result":
                reporter.setFloat(action, result);
                if (result < 0) {
                    reportRetryStats();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets every retry helper, plus liveErrorHandler when present. doPrepare calls it when an
     * external prepare changes video.
     */
    public final void resetHandlers() {
        bufferingStopwatch.reset();
        ((Stopwatch) playerEventSink).reset();
        highLatencyStopwatch.reset();
        ((Stopwatch) refreshOn403Timer).reset();
        ((Stopwatch) etagRetryTimer).reset();
        LiveErrorHandler handler = liveErrorHandler;
        if (handler != null) {
            handler.reset();
        }
        ((Stopwatch) rtcDegradeMarker).reset();
    }

    public final void putSessionOption(PlayerOption playerOption) {
        sessionOptions.put(playerOption.optName, playerOption);
    }

    public final void putMainOption(@NonNull PlayerOption config) {
        mainOptions.put(config.optName, config);
    }

    /**
     * Writes per-play codec facts into the session reporter. distribute_hevc_bitstream is 1 when
     * the request lists H.265 streams for its transport, RTC or not. allow_hevc_type adds 2 for
     * hardware and 1 for software, so both give 3. is_distribute_sps_info is 1 when a play URL
     * exists. config_id comes from controlState.startTime.
     */
    public final void reportPlayInfo() {
        getPlayerSession().putFloat("key_play_index", 0);
        PlayDataHandler handler = this.playModelHolder;
        if (handler != null) {
            PlayRequest model = handler.playOption;
            if (model != null) {
                PlayRequest playRequest = this.playModelHolder.playOption;
                boolean distributeStream;
                if (playRequest != null) {
                    if (playRequest.useRtc) {
                        List<BitStream> streams = playRequest.h265RtcStreams;
                        distributeStream = streams != null && !streams.isEmpty();
                    } else {
                        List<BitStream> streams = playRequest.h265Streams;
                        distributeStream = streams != null && !streams.isEmpty();
                    }
                } else {
                    distributeStream = false;
                }
                getPlayerSession().putFloat("distribute_hevc_bitstream", distributeStream ? 1.0F : 0.0F);
                getPlayerSession().putFloat("allow_hevc_type", (model.useHwH265 ? 2 : 0) + (model.useSwH265 ? 1 : 0));
            }
            getPlayerSession().putFloat("is_distribute_sps_info",
                    !TextUtils.isEmpty(this.playModelHolder.getPlayUrl()) ? 1.0F : 0.0F);
        }
        reporter.setFloat("protocol", controlState.protocol);
        getPlayerSession().putFloat("protocol", controlState.protocol);
        getPlayerSession().putFloat("config_id", controlState.startTime);
    }

    /**
     * Called from doStop before the session stop. After a really-start, stop_on_stall is 1 if a
     * stall is open; otherwise it is 0 and last_stall_and_stop_gap holds the ms since the last
     * stall ended. Both stall times are then cleared. The first call in the process also writes
     * zero player-version keys.
     */
    public final void reportStall() {
        if (reallyStarted) {
            if (stallStartMs > 0L) {
                getPlayerSession().putFloat("stop_on_stall", 1.0F);
            } else {
                if (lastStallEndMs > 0L) {
                    getPlayerSession().putFloat("last_stall_and_stop_gap",
                            System.currentTimeMillis() - lastStallEndMs);
                }
                getPlayerSession().putFloat("stop_on_stall", 0.0F);
            }
            stallStartMs = 0L;
            lastStallEndMs = 0L;
        }
        if (!firstVersionReported) {
            firstVersionReported = true;
            getPlayerSession().putFloat("first_get_player_version_dur", 0L);
            getPlayerSession().putFloat("get_player_version_main", 0.0F);
        }
    }

    /**
     * Unlike dispatchEvent, the code and bundle pass through unmapped: first to the receiver
     * group's listener, then to each play listener.
     */
    public void dispatchPlayEvent(int eventCode, @Nullable Bundle bundle) {
        ReceiverGroup group = receiverGroup;
        if (group != null) {
            EventListener listener = ((ListenerWrapper) group).listener;
            if (listener != null) {
                listener.onEvent(eventCode, bundle);
            }
        }
        for (PlayerEventListener listener : playListeners) {
            listener.onEvent(eventCode, bundle);
        }
    }

    /**
     * Landscape fit follows controlState.started (set by 1075) and is applied at once as param
     * 217. Fill mode 1 is used only when sceneCode is 1 (set by 1001); it is posted to the AVSDK
     * pool, so it takes effect asynchronously.
     */
    public void updateAspectRatio() {
        PlayerSession session = playerSession;
        DefaultParamHolder params = new PlayerParams();
        boolean landscapeFit = controlState.started;
        params.param.setBoolean("bool_render_landscape_fit", landscapeFit);
        session.setParams(217, params);
        int fillMode = controlState.sceneCode != 1 ? 0 : 1;
        ThreadPoolDelegate delegate = ThreadPoolDelegate.Holder.INSTANCE;
        ThreadBiz biz = ThreadBiz.AVSDK;
        AspectRatioSetter setter = new AspectRatioSetter(playerSession, fillMode);
        delegate.executor.post(biz, "PlayerSession#setAspectRatio", setter);
    }

    /**
     * Replaces playModelHolder from the request, passing the inverse of update to the handler. A
     * newly selected stream that differs from the old one resets the live handler's retry state.
     * When both old and new streams exist with different URLs, the session is told through param
     * 202 and urlChanged is set. Returns true whenever isSameStream says the streams differ,
     * including a first stream after none.
     */
    public final boolean applyPlayModel(PlayRequest model, boolean update) {
        BitStream originBs = getBitStream();
        playModelHolder = new PlayDataHandler(model, controlState, !update);
        BitStream newBs = getBitStream();
        if (!isSameStream(originBs, newBs) && newBs != null) {
            LiveErrorHandler handler = liveErrorHandler;
            if (handler != null) {
                handler.resetRetryState();
            }
        }
        if (originBs != null && newBs != null && !TextUtils.equals(originBs.url, newBs.url)) {
            PlayerSession session = playerSession;
            DefaultParamHolder params = new PlayerParams();
            params.param.setBoolean("bool_set_url_updated", true);
            session.setParams(202, params);
            urlChanged = true;
        }
        return !isSameStream(originBs, newBs);
    }

    /**
     * Turns the current handler and control state into the session's data source and option list.
     * It validates business ids, loads config options for the protocol, honours force_use_flv,
     * builds the data source, writes reporting keys and business info, and rebuilds
     * sessionOptions. It then sends the merged options as param 206 and turns fast open off
     * through param 201. applyPlayModel must have run first, since playModelHolder is dereferenced
     * directly.
     */
    public void applyDataSource(PlayRequest model) {
        // A request business id of "UNSET" means the controller's own ids are checked instead.
        // Either way, an id pair that fails the video check is reported through
        // updateIllegalBusinessInfo but does not stop the prepare.
        if (!TextUtils.equals(model.businessId, "UNSET")) {
            if (!PapmUtils.isVideoBusinessId(model.businessId, model.subBusinessId)) {
                updateIllegalBusinessInfo(model.businessId, model.subBusinessId);
            }
        } else {
            PlayControlState state = this.controlState;
            if (!PapmUtils.isVideoBusinessId(state.businessId, state.subBusinessId)) {
                updateIllegalBusinessInfo(state.businessId, state.subBusinessId);
            }
        }
        PlayControlHolder holder = this.playControlHolder;
        if (holder.state != null) {
            // Lazy singleton with double-checked locking on the class.
            if (PlayerConfigManager.instance == null) {
                synchronized (PlayerConfigManager.class) {
                    if (PlayerConfigManager.instance == null) {
                        PlayerConfigManager.instance = new PlayerConfigManager();
                    }
                }
            }
            PlayerConfigManager manager = PlayerConfigManager.instance;
            PlayControlState state = holder.state;
            String businessId = state.businessId;
            String subBusinessId = state.subBusinessId;
            int scenario = state.priority;
            int protocol = state.protocol;
            PlayerLogger.i("PlayerConfigManager", "",
                    "[getPlayerOptionConfig] bizId: " + businessId + " subBizId: " + subBusinessId + " scenario: "
                    + scenario + " protocol: " + protocol);
            // Protocols 1, 2 and 3 each pick a scenario config key. Any other protocol gets no
            // scenario options and, below, no business options.
            StringConfigEntry scenarioEntry;
            if (protocol == 1) {
                scenarioEntry = new StringConfigEntry("player_base.pdd_player_setting");
            } else if (protocol == 2) {
                scenarioEntry = new StringConfigEntry("player_base.pdd_rtc_setting");
            } else if (protocol == 3) {
                scenarioEntry = new StringConfigEntry("player_base.pdd_rtc_low_setting");
            } else {
                scenarioEntry = null;
            }
            List scenarioOptions;
            if (scenarioEntry != null) {
                manager.registerListener(scenarioEntry);
                // Scenario options are cached in optionsByName under the key plus "_" plus the
                // scenario, all under the manager's lock. A miss parses the experiment string and
                // stores the result. An empty string or a JSONException leaves the list null.
                String key = scenarioEntry.key + "_" + scenario;
                // Labeled block: break found keeps the list that was found, while falling out of
                // the try reaches the null assignment.
                found: {
                    try {
                        manager.lock.lock();
                        scenarioOptions = manager.optionsByName.get(key);
                        if (scenarioOptions != null) {
                            break found;
                        }
                        String value = ExpConfigShell.getInstance().getExpString(scenarioEntry.key, null);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                scenarioOptions = manager.parseOptions(value, scenario);
                                manager.addOptions(scenarioOptions, scenarioEntry, key);
                                PlayerLogger.i("PlayerConfigManager", "",
                                        "[getPlayerOptionConfig]find configKey: " + key
                                        + " playerOption config size : " + scenarioOptions.size());
                                break found;
                            } catch (JSONException e) {
                                PlayerLogger.e("PlayerConfigManager", "", e.getMessage());
                            }
                        }
                    } finally {
                        manager.lock.unlock();
                    }
                    PlayerLogger.i("PlayerConfigManager", "",
                            "[getPlayerOptionConfig] " + key + " no playerOption config");
                    scenarioOptions = null;
                }
            } else {
                scenarioOptions = null;
            }
            // Two entries per protocol, the experiment entry first and then the string config. The
            // first one that yields options for subBusinessId wins.
            ConfigItem[] bizEntries;
            if (protocol == 1) {
                bizEntries = new ConfigItem[2];
                bizEntries[0] = new ExperimentConfigEntry("pinduoduo_Android.special_biz_config." + businessId);
                bizEntries[1] = new StringConfigEntry("special_biz_config." + businessId);
            } else if (protocol == 2) {
                bizEntries = new ConfigItem[2];
                bizEntries[0] = new ExperimentConfigEntry("pinduoduo_Android.rtc_special_biz_config." + businessId);
                bizEntries[1] = new StringConfigEntry("rtc_special_biz_config." + businessId);
            } else if (protocol == 3) {
                bizEntries = new ConfigItem[2];
                bizEntries[0] = new ExperimentConfigEntry("pinduoduo_Android.rtc_low_special_biz_config." + businessId);
                bizEntries[1] = new StringConfigEntry("rtc_low_special_biz_config." + businessId);
            } else {
                bizEntries = null;
            }
            List bizOptions;
            searched: {
                if (bizEntries != null) {
                    for (int i = 0; i < bizEntries.length; i++) {
                        manager.registerListener(bizEntries[i]);
                    }
                    // break searched leaves the loop with the found list. Running past the last
                    // entry logs and falls through to the null assignment.
                    int i = 0;
                    while (i < bizEntries.length) {
                        ConfigItem entry = bizEntries[i];
                        String key = entry.getKey() + "_" + subBusinessId;
                        found: {
                            try {
                                manager.lock.lock();
                                bizOptions = manager.optionsByName.get(key);
                                if (bizOptions != null) {
                                    break found;
                                }
                                String value = entry.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        bizOptions = manager.parseSubBusinessOptions(value, subBusinessId);
                                        manager.addOptions(bizOptions, entry, key);
                                        PlayerLogger.i("PlayerConfigManager", "",
                                                "[getPlayerOptionConfig]find configKey: " + key
                                                + " playerOption config size : " + bizOptions.size());
                                        break found;
                                    } catch (JSONException e) {
                                        PlayerLogger.e("PlayerConfigManager", "", e.getMessage());
                                    }
                                }
                            } finally {
                                manager.lock.unlock();
                            }
                            i++;
                            continue;
                        }
                        break searched;
                    }
                    PlayerLogger.i("PlayerConfigManager", "",
                            "[getPlayerOptionConfig] specialBiz no playerOption config");
                }
                bizOptions = null;
            }
            // Merge order is scenario options, then business options, then a play_protocol option
            // carrying the protocol number.
            ArrayList<PlayerOption> allOptions = new ArrayList<>();
            if (scenarioOptions != null) {
                allOptions.addAll(scenarioOptions);
            }
            if (bizOptions != null) {
                allOptions.addAll(bizOptions);
            }
            Long protocolValue = (long) protocol;
            allOptions.add(new PlayerOption("play_protocol", TronMediaPlayer.OPT_CATEGORY_PLAYER, protocolValue));
            PlayerLogger.i("PlayerConfigManager", "",
                    "[getPlayerOptionConfig] playerOption config size : " + allOptions.size());
            if (allOptions.size() != 0) {
                // force_use_flv with a numeric value sets forceFlv (true only for 1), and
                // config_id with a numeric value sets the state's startTime; both are then
                // removed. A config_id without a number passes through like any other option. The
                // filtered list replaces playOptions.
                ArrayList<PlayerOption> filteredOptions = new ArrayList<>();
                for (int i = 0; i < allOptions.size(); i++) {
                    PlayerOption option = allOptions.get(i);
                    if (option.longVal != null && "force_use_flv".equals(option.optName)) {
                        holder.state.forceFlv = option.longVal.intValue() == 1;
                    } else {
                        if ("config_id".equals(option.optName)) {
                            Long longVal = option.longVal;
                            if (longVal != null) {
                                holder.state.startTime = longVal;
                                continue;
                            }
                        }
                        filteredOptions.add(option);
                    }
                }
                holder.state.playOptions = filteredOptions;
            }
        }
        // Forced FLV turns off RTC on the handler and re-picks the URL.
        PlayDataHandler handler = this.playModelHolder;
        boolean forceFlv = this.controlState.forceFlv;
        if (forceFlv && handler.useRtc) {
            handler.useRtc = false;
            handler.pickUrl(true, PreloaderApi.isNativeSelectPolicy());
        }
        PlayDataHandler dataHandler = this.playModelHolder;
        if (dataHandler != null) {
            BitStream bs = dataHandler.selectedStream;
            DataSource mediaDataSource;
            // Content that is neither live nor unset, with useCacheDataSource on, gets a
            // CacheDataSource, or none when no stream is selected, which leaves the session's
            // previous source in place. Otherwise a plain DataSource is built, with a URL only
            // when a stream exists.
            if (useCacheDataSource && !isPlayModelLiveOrUnset()) {
                if (bs != null) {
                    String url = bs.url;
                    mediaDataSource = new CacheDataSource(url);
                } else {
                    mediaDataSource = null;
                }
            } else {
                mediaDataSource = new DataSource();
                if (bs != null) {
                    PlayerLogger.i("InnerPlayController", playerTag, "setDataSource url: " + bs.url);
                    mediaDataSource.setUrl(bs.url);
                }
            }
            if (bs != null && PlayerProperties.reportUrlFixEnabled) {
                String url = bs.url;
                reporter.setString("playing_url", url);
            }
            // Feed, author and page-from are cleared. The H.265 flag is set when either H.265 path
            // is allowed, and a network type of -1 is not recorded.
            if (mediaDataSource != null) {
                mediaDataSource.setFeedId(null);
                mediaDataSource.setAuthorId(null);
                mediaDataSource.setPlayerPageFrom(null);
                mediaDataSource.setIsH265(this.playModelHolder.useHwH265Allowed()
                        || this.playModelHolder.useSwH265Allowed());
                mediaDataSource.setSpsPps(this.playModelHolder.getPlayUrl());
                int networkType = model.networkType;
                if (networkType != -1) {
                    mediaDataSource.addExtra("extra_int_network_type_when_url_get", networkType);
                }
                if (bs != null) {
                    mediaDataSource.setBitrate(bs.bitrate);
                }
                PlayerSession session = playerSession;
                PlayerLogger.i("PlayerSession", session.sessionTag, "setDataSource called " + mediaDataSource.getUrl());
                session.sessionState.setDataSource(mediaDataSource);
            }
        }
        playerSession.setPlayScenario(this.controlState.priority);
        float scenario = this.controlState.priority;
        reporter.setFloat("play_scenario", scenario);
        PlayerSession session = playerSession;
        PlayControlState state = this.controlState;
        session.setBusinessInfo(state.businessId, state.subBusinessId);
        reporter.setString("business_id", this.controlState.businessId);
        reporter.setString("sub_business_id", this.controlState.subBusinessId);
        updateAspectRatio();
        // sessionOptions is rebuilt from scratch on every call so nothing from the previous play
        // carries over. Options from invokeParams live in mainOptions instead.
        sessionOptions.clear();
        Long enabledValue = 1L;
        if (usePlayControllerCache) {
            PlayerOption option = new PlayerOption("use_cache", TronMediaPlayer.OPT_CATEGORY_PLAYER, enabledValue);
            sessionOptions.put(option.optName, option);
        }
        // Reads back the source the session now holds and derives per-play options from it.
        if (InnerPlayerGreyUtil.enableDataSourceOpt()) {
            MediaSource dataSource = playerSession.sessionState.mediaState.dataSource;
            if (dataSource != null && dataSource.getUri() != null) {
                String originUrl = dataSource.getOriginUrl();
                if (!TextUtils.isEmpty(originUrl) && originUrl.startsWith("webrtc://")) {
                    String playId = getPlayerSession().stringReportMap.get("play_id");
                    if (TextUtils.isEmpty(playId)) {
                        playId = PapmUtils.buildTraceId();
                        getPlayerSession().putString("play_id", playId);
                    }
                    PlayerOption option = new PlayerOption("rtc_live_session_id", TronMediaPlayer.OPT_CATEGORY_FORMAT, playId);
                    sessionOptions.put(option.optName, option);
                    AppShell appShell = AppShell.getInstance();
                    int apiLevel = TronRtcLivePlay.getApiLevel();
                    appShell.ensureService();
                    AppService service = appShell.service;
                    long rtcControllerHandle;
                    if (service != null) {
                        rtcControllerHandle = service.getRtcControllerHandle(apiLevel);
                    } else {
                        appShell.reportMissingImpl();
                        rtcControllerHandle = 0L;
                    }
                    Long handleValue = rtcControllerHandle;
                    PlayerOption rtcHandleOption = new PlayerOption("rtc_live_controller_handle", TronMediaPlayer.OPT_CATEGORY_FORMAT, handleValue);
                    sessionOptions.put(rtcHandleOption.optName, rtcHandleOption);
                }
                String businessId = this.controlState.businessId;
                PlayerOption option = new PlayerOption("biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, businessId);
                sessionOptions.put(option.optName, option);
                String subBusinessId = this.controlState.subBusinessId;
                PlayerOption subBizIdOption = new PlayerOption("sub_biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, subBusinessId);
                sessionOptions.put(subBizIdOption.optName, subBizIdOption);
                Long scenarioValue = (long) this.controlState.priority;
                PlayerOption scenarioOption = new PlayerOption("play_scenario", TronMediaPlayer.OPT_CATEGORY_PLAYER, scenarioValue);
                sessionOptions.put(scenarioOption.optName, scenarioOption);
                String pageFrom = dataSource.getPlayerPageFrom();
                PlayerOption pageFromOption = new PlayerOption("page_from", TronMediaPlayer.OPT_CATEGORY_PLAYER, pageFrom);
                sessionOptions.put(pageFromOption.optName, pageFromOption);
                if (dataSource.isNeedCacheUrl()) {
                    PlayerOption dataSourceOption = new PlayerOption("use_cache", TronMediaPlayer.OPT_CATEGORY_PLAYER, enabledValue);
                    sessionOptions.put(dataSourceOption.optName, dataSourceOption);
                }
                String url = dataSource.getOriginUrl();
                PlayerOption dataSourceOption = new PlayerOption("data_source", TronMediaPlayer.OPT_CATEGORY_PLAYER, url);
                sessionOptions.put(dataSourceOption.optName, dataSourceOption);
                Uri uri = dataSource.getUri();
                if (URLUtil.isHttpsUrl(dataSource.getUri().toString()) || URLUtil.isHttpUrl(dataSource.getUri().toString())) {
                    uri = Uri.parse(dataSource.getUri().toString());
                }
                String scheme = uri.getScheme();
                if (!"file".equals(scheme) && (!"content".equals(scheme) || !"settings".equals(uri.getAuthority()))) {
                    String userAgent = PlayerNetManager.getInstance().getUserAgent();
                    PlayerOption whitelistOption = new PlayerOption("user_agent", TronMediaPlayer.OPT_CATEGORY_FORMAT, userAgent);
                    sessionOptions.put(whitelistOption.optName, whitelistOption);
                }
                PlayerOption whitelistOption = new PlayerOption("protocol_whitelist", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                        "async,cache,crypto,file,http,https,tronhttphook,troninject,tronlivehook,tronlongurl,tronsegment,trontcphook,pipe,rtp,tcp,tls,udp,tronurlhook,data,trontcp,tronio,xtls,ahttps");
                sessionOptions.put(whitelistOption.optName, whitelistOption);
            }
        }
        // Codec options in priority order: hardware H.265, then software H.265, then software AVC,
        // which disables MediaCodec AVC.
        if (this.playModelHolder.useHwH265Allowed()) {
            for (PlayerOption option : PlayerOptions.createHevcOptions(true)) {
                putSessionOption(option);
            }
        } else if (this.playModelHolder.useSwH265Allowed()) {
            for (PlayerOption option : PlayerOptions.createHevcOptions(false)) {
                putSessionOption(option);
            }
        } else if (this.playModelHolder.useSwAvc) {
            PlayerOption option = new PlayerOption("mediacodec-avc-disable", TronMediaPlayer.OPT_CATEGORY_PLAYER, enabledValue);
            sessionOptions.put(option.optName, option);
        }
        // The final list is the config options, then mainOptions, then sessionOptions, appended to
        // controlState.playOptions itself.
        PlaySessionConfig playSessionConfig = new PlaySessionConfig();
        List<PlayerOption> playOptions = this.controlState.playOptions;
        playOptions.addAll(mainOptions.values());
        playOptions.addAll(sessionOptions.values());
        playSessionConfig.setTronOptions(playOptions);
        DefaultParamHolder session206 = new PlayerParams();
        ConfigEntry config = playSessionConfig.getPlayerCoreProtocol();
        session206.param.setObject("obj_control_config", config);
        playerSession.setParams(206, session206);
        DefaultParamHolder session201 = new PlayerParams();
        session201.param.setBoolean("bool_set_fast_open", false);
        playerSession.setParams(201, session201);
        // Without currentPlayModelFix, lastPlayRequest is updated here, after the data source has
        // been set.
        if (!currentPlayModelFix) {
            lastPlayRequest = model;
        }
    }

    /**
     * The listener must be a CallbackWrapper, because notifyErrorListeners casts it.
     */
    @Override
    public void setPlayerListener(ReceiverListener listener) {
        PlayerLogger.i("InnerPlayController", playerTag, "setPlayErrorListener called: " + listener);
        this.playerListener = listener;
    }

    /**
     * Applies one command, chosen by code. A null holder is ignored, and the method always returns
     * 0. Commands that write mainOptions take effect only at the next applyDataSource; those that
     * call session.setParams act at once.
     */
    @Override
    public int invokeParams(int methodType, ParamHolder dataSource) {
        PlayerLogger.i("InnerPlayController", playerTag, "invokeParams called " + methodType);
        if (dataSource != null) {
            DefaultParamHolder holder = (DefaultParamHolder) dataSource;
            switch (methodType) {
                case 1001:
                    this.controlState.sceneCode = holder.param.getInt32("int32_fill_mode");
                    updateAspectRatio();
                    break;
                // Without the restart switches, the model is applied and nothing is re-prepared.
                // With them, a restart happens only when updateOnRestart is on and the current
                // play has an error and an external start. In that case retry_play and
                // quit_retry_type 8 go into the report, and the current request is re-prepared
                // internally and started. Every other path leaves needRetry false.
                case 1002: {
                    Object objModel = holder.param.getObject("obj_play_model");
                    if (objModel instanceof PlayRequest) {
                        if (!restartStreamNameChanged && !updatePlayModelRestart) {
                            PlayRequest model = (PlayRequest) objModel;
                            PlayerLogger.i("InnerPlayController", playerTag, "updateplaymodel is:" + model);
                            applyPlayModel(model, true);
                            if (holder.param.getBoolean("bool_need_vertify_quality")) {
                                PlayerLogger.i("InnerPlayController", playerTag, "need verity quality");
                            }
                            break;
                        }
                        PlayRequest model = (PlayRequest) objModel;
                        PlayerLogger.i("InnerPlayController", playerTag, "updateplaymodel is:" + model);
                        applyPlayModel(model, true);
                        PlayDataHandler handler = this.playModelHolder;
                        if (handler != null) {
                            PlayRequest currentModel = handler.playOption;
                            if (currentModel != null) {
                                PlayModelHolder refreshHandler = modelHolder;
                                boolean verifyQuality = holder.param.getBoolean("bool_need_vertify_quality");
                                PlayerFacade facade = refreshHandler.getPlayModel();
                                boolean needRetry = true;
                                if (facade == null) {
                                    needRetry = false;
                                } else {
                                    PlayerProperties properties = facade.getConfig();
                                    int quitType;
                                    if (refreshHandler.updateOnRestart
                                            && ((DefaultParamHolder) facade.getFrame(1012)).param.getBoolean("bool_has_error")
                                            && ((DefaultParamHolder) facade.getFrame(1084)).param
                                            .getBoolean("bool_is_external_started")) {
                                        PlayerLogger.i("RefreshControllerHandler", refreshHandler.playModelKey,
                                                "is in error and started, retry");
                                        quitType = 8;
                                    } else {
                                        Object playingModel = ((DefaultParamHolder) facade.getFrame(1057)).param
                                                .getObject("object_get_playmodel");
                                        if (playingModel instanceof PlayRequest) {
                                            PlayRequest playing = (PlayRequest) playingModel;
                                            if (refreshHandler.restartOnStreamNameChange) {
                                                if (refreshHandler.getPlayModel() != null && playing != null) {
                                                    int playType = playing.sceneType;
                                                    if (playType != 0 && playType != 2) {
                                                        needRetry = false;
                                                    }
                                                } else {
                                                    needRetry = false;
                                                }
                                            }
                                            if (verifyQuality) {
                                                PlayerLogger.i("RefreshControllerHandler", refreshHandler.playModelKey,
                                                        "need verity quality");
                                            }
                                        }
                                        quitType = 0;
                                        needRetry = false;
                                    }
                                    if (needRetry) {
                                        properties.setFloat("retry_play", 1.0F);
                                        properties.setFloat("quit_retry_type", quitType);
                                    }
                                }
                                if (needRetry) {
                                    PlayerLogger.i("InnerPlayController", playerTag, "restart when update playmodel");
                                    recordPlayingDuration();
                                    doPrepare(currentModel, false);
                                    start();
                                }
                            }
                        }
                        break;
                    }
                    // A play_model that is not a PlayRequest only logs a warning.
                    PlayerLogger.w("InnerPlayController", playerTag, "update play_model empty");
                    break;
                }
                case 1003: {
                    String businessContext = holder.param.getString("string_json_bus_context");
                    playerSession.getReporterInstance().putString("business_context", businessContext);
                    break;
                }
                // One boolean drives three core options together.
                case 1004: {
                    boolean renderBeforeStart = holder.param.getBoolean("bool_render_before_start");
                    PlayerOption option = new PlayerOption("render_fst_vframe_before_start", TronMediaPlayer.OPT_CATEGORY_PLAYER,
                            Long.valueOf(renderBeforeStart ? 1L : 0L));
                    mainOptions.put(option.optName, option);
                    PlayerOption pauseStreamReadOption = new PlayerOption("render_fst_vframe_pause_stream_read", TronMediaPlayer.OPT_CATEGORY_PLAYER,
                            Long.valueOf(renderBeforeStart ? 1L : 0L));
                    mainOptions.put(pauseStreamReadOption.optName, pauseStreamReadOption);
                    PlayerOption removeAudioPlayOption = new PlayerOption("remove_audioplay_before_buffering_off", TronMediaPlayer.OPT_CATEGORY_PLAYER,
                            Long.valueOf(renderBeforeStart ? 1L : 0L));
                    mainOptions.put(removeAudioPlayOption.optName, removeAudioPlayOption);
                    break;
                }
                // On an uninitialized session only the snapshot is cleared. Otherwise the new
                // render core stops rendering or the old render view is released, and then the
                // snapshot bitmap is cleared.
                case 1007: {
                    PlayerSession session = playerSession;
                    PlayerLogger.i("PlayerSession", session.sessionTag, "cleanDisplay called");
                    if (!session.sessionState.initialized) {
                        PlayerLogger.e("PlayerSession", session.sessionTag, "player not initialized, return");
                    } else if (session.useNewRenderCore) {
                        VideoPlayer renderViewV2 = session.renderViewV2;
                        if (renderViewV2 != null) {
                            renderViewV2.stopRendering();
                        }
                    } else {
                        RenderView renderView = session.renderView;
                        if (renderView != null) {
                            renderView.release();
                        }
                    }
                    SnapshotContainer container = this.snapshotContainer;
                    if (container != null) {
                        PlayerLogger.i("ControlerContainer", container.logTag, "cleanDisplay");
                        container.snapshotBitmap = null;
                        container.snapshotView.setImageBitmap(null);
                    }
                    break;
                }
                case 1008:
                    for (PlayerOption option : PlayerOptions.createHevcOptions(
                            holder.param.getBoolean("bool_use_hardware_h265_codec"))) {
                        putMainOption(option);
                    }
                    break;
                case 1009: {
                    long timeMs = holder.param.getInt64("int64_audio_faded_in_time");
                    PlayerOption option = new PlayerOption("audio_faded_in_time", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(timeMs));
                    mainOptions.put(option.optName, option);
                    break;
                }
                case 1010: {
                    long accurateSeek = holder.param.getBoolean("bool_enable_accurate_seek") ? 1L : 0L;
                    PlayerOption option = new PlayerOption("enable-accurate-seek", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(accurateSeek));
                    mainOptions.put(option.optName, option);
                    break;
                }
                case 1015: {
                    this.configState.renderType = holder.param.getInt32("int32_set_render_type");
                    PlayerSession session = playerSession;
                    int renderType = this.configState.renderType;
                    PlayerLogger.i("PlayerSession", session.sessionTag, "setRenderType = " + renderType);
                    // types 1, 2 and 3 all use render type 4
                    int newType = 4;
                    // renderTypeChanged is true only when the mapped type differs from the current
                    // one. refreshRender runs either way.
                    if (renderType != 1 && renderType != 2 && renderType != 3) {
                        newType = renderType;
                    }
                    session.renderTypeChanged = session.renderViewType != newType;
                    session.renderViewType = newType;
                    session.refreshRender();
                    break;
                }
                case 1020: {
                    PlayerOption option = PlayerOptions.createAvDataOutputOption(
                            holder.param.getBoolean("bool_need_av_raw_data"));
                    mainOptions.put(option.optName, option);
                    break;
                }
                // Clears every option set through invokeParams and setFlags(0), so infinite_loop
                // disappears although loopPlay keeps its value. removeFlags(5) takes the session
                // path and clears values 1 and 4: flags 7 become 2.
                case 1023:
                    extraOptions.clear();
                    mainOptions.clear();
                    removeFlags(5);
                    break;
                case 1042: {
                    boolean completeCallback = holder.param.getBoolean("bool_set_cache_callback_option");
                    PlayerOption option = new PlayerOption("need_callback_completed", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                            Long.valueOf(completeCallback ? 1L : 0L));
                    mainOptions.put(option.optName, option);
                    break;
                }
                case 1044:
                    // The handler is created on the first call only. Later calls re-register the
                    // same instance.
                    if (liveErrorHandler == null) {
                        liveErrorHandler = new LiveErrorHandler(this, new ResetStateTask(this));
                    }
                    playerSession.registerCapability("error_handler", liveErrorHandler);
                    break;
                case 1045: {
                    this.configState.audioFocusType = holder.param.getInt32("int32_audio_focus_type");
                    PlayerSession session = playerSession;
                    int focusType = this.configState.audioFocusType;
                    PlayerLogger.i("PlayerSession", session.sessionTag, "setAudioFocusType = " + focusType);
                    // The focus type goes to the audio focus module when its optimization is on,
                    // and to the session field otherwise.
                    if (InnerPlayerGreyUtil.enableAudioManagerModuleOpt()) {
                        session.audioFocusModule.focusGain = focusType;
                        break;
                    }
                    session.audioFocusType = focusType;
                    break;
                }
                case 1046:
                    checkLocalVideoPath = holder.param.getBoolean("need_check_local_video_path");
                    break;
                case 1048: {
                    boolean isFastOpen = holder.param.getBoolean("bool_set_fast_open");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    params.param.setBoolean("bool_set_fast_open", isFastOpen);
                    session.setParams(201, params);
                    break;
                }
                case 1052: {
                    boolean retryPlay = holder.param.getBoolean("bool_retry_play");
                    playerSession.getReporterInstance().putFloat("retry_play", !retryPlay ? 0.0F : 1.0F);
                    break;
                }
                case 1053: {
                    this.configState.renderFstFrameWhenStop = holder.param.getBoolean("bool_render_fst_frame_when_stop");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    boolean renderFstFrameWhenStop = this.configState.renderFstFrameWhenStop;
                    params.param.setBoolean("bool_render_fst_frame_when_stop", renderFstFrameWhenStop);
                    session.setParams(208, params);
                    break;
                }
                case 1054:
                    // With the snapshot manager on and a container present, only the container's
                    // state changes (2 to snapshot on pause, 0 otherwise) and param 209 is not
                    // sent. In every other case param 209 carries the flag.
                    if (autoSnapShotEnabled) {
                        boolean autoSnapWhenPause = holder.param.getBoolean("bool_auto_snap_shot_when_pause");
                        if (snapshotManagerEnabled) {
                            SnapshotContainer container = this.snapshotContainer;
                            if (container != null) {
                                if (autoSnapWhenPause) {
                                    container.state = 2;
                                    break;
                                }
                                container.state = 0;
                                break;
                            }
                        }
                        PlayerSession session = playerSession;
                        DefaultParamHolder params = new PlayerParams();
                        params.param.setBoolean("bool_auto_snap_shot_when_pause", autoSnapWhenPause);
                        session.setParams(209, params);
                    }
                    break;
                case 1055: {
                    this.configState.audioFocusLowestOwner = holder.param.getBoolean("bool_audio_focus_lowest_owner");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    boolean lowestOwner = this.configState.audioFocusLowestOwner;
                    params.param.setBoolean("bool_audio_focus_lowest_owner", lowestOwner);
                    session.setParams(210, params);
                    break;
                }
                case 1056: {
                    this.configState.renderHeightFromTop = holder.param.getInt32("int32_render_height_from_top");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    int renderHeightFromTop = this.configState.renderHeightFromTop;
                    params.param.setInt32("int32_render_height_from_top", renderHeightFromTop);
                    session.setParams(211, params);
                    break;
                }
                case 1061: {
                    PlayerConfigState state = this.configState;
                    // An empty key still writes an empty rc4_key, but leaves any earlier
                    // encrypt_type entry in mainOptions unchanged.
                    state.rc4Key = holder.param.getString("string_set_encrypt_video_rc4_key");
                    this.configState.encryptType = holder.param.getInt32("int32_set_encrypt_video_type");
                    int encryptVideoType = state.encryptType;
                    String videoKey = state.rc4Key;
                    if (!TextUtils.isEmpty(videoKey)) {
                        PlayerOption encryptType = new PlayerOption("encrypt_type", TronMediaPlayer.OPT_CATEGORY_FORMAT, "" + encryptVideoType);
                        mainOptions.put(encryptType.optName, encryptType);
                        PlayerOption rc4Key = new PlayerOption("rc4_key", TronMediaPlayer.OPT_CATEGORY_FORMAT, videoKey);
                        mainOptions.put(rc4Key.optName, rc4Key);
                    } else {
                        PlayerOption rc4Key = new PlayerOption("rc4_key", TronMediaPlayer.OPT_CATEGORY_FORMAT, "");
                        mainOptions.put(rc4Key.optName, rc4Key);
                    }
                    break;
                }
                case 1062: {
                    this.configState.userAgent = holder.param.getString("string_set_user_agent");
                    String userAgent = this.configState.userAgent;
                    // An empty user agent is ignored.
                    if (!TextUtils.isEmpty(userAgent)) {
                        PlayerOption option = new PlayerOption("user_agent", TronMediaPlayer.OPT_CATEGORY_FORMAT, userAgent);
                        mainOptions.put(option.optName, option);
                    }
                    break;
                }
                case 1067: {
                    this.configState.audioFocusPriority = holder.param.getInt32("int32_set_audio_focus_priority");
                    int priority = this.configState.audioFocusPriority;
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new PlayerParams();
                    params.param.setInt32("int32_set_audio_focus_priority", priority);
                    session.setParams(215, params);
                    break;
                }
                case 1069: {
                    long seekOnStartMs = holder.param.getInt64("long_seek_on_start_ms");
                    // 已经prepare的不需要设置
                    DefaultParamHolder state103 = (DefaultParamHolder) playerSession.getPlayerState(103);
                    // The option lives in mainOptions, so it applies to every later prepare until
                    // code 1023 clears it. The etag and codec recoveries use this command to
                    // resume at a position.
                    if (!state103.param.getBoolean("bool_is_prepare")) {
                        PlayerOption option = new PlayerOption("seek-at-start", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(seekOnStartMs));
                        mainOptions.put(option.optName, option);
                    }
                    break;
                }
                case 1070:
                    forcePrepare = holder.param.getBoolean("bool_force_prepare");
                    break;
                case 1071: {
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new DefaultParamHolder();
                    boolean refreshEgl = holder.param.getBoolean("bool_refresh_egl_when_size_change");
                    params.param.setBoolean("bool_fresh_egl_when_size_change", refreshEgl);
                    session.setParams(216, params);
                    break;
                }
                case 1072: {
                    // Read by start(), which refuses to start while the app is in the background
                    // when this is set.
                    boolean pauseInBackground = holder.param.getBoolean("bool_pause_in_background");
                    attachment.pauseInBackground = pauseInBackground;
                    break;
                }
                case 1075:
                    this.controlState.started = holder.param.getBoolean("bool_render_landscape_fit");
                    updateAspectRatio();
                    break;
                case 1077: {
                    boolean isGiftPlayer = holder.param.getBoolean("bool_is_gift_player");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new DefaultParamHolder();
                    params.param.setBoolean("bool_is_gift_player", isGiftPlayer);
                    session.setParams(218, params);
                    break;
                }
                case 1078: {
                    // Also reports the first-frame delay, measured from prepareTimeMs.
                    long videoDisplayedTime = holder.param.getInt64("long_on_video_displayed_time");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new DefaultParamHolder();
                    params.param.setInt64("long_video_displayed_time", videoDisplayedTime);
                    session.setParams(219, params);
                    reportFirstFrame(videoDisplayedTime, prepareTimeMs);
                    break;
                }
                case 1081: {
                    boolean isOutRoomNoPermission = holder.param.getBoolean("bool_out_room_no_permission");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new DefaultParamHolder();
                    params.param.setBoolean("bool_out_room_no_permission", isOutRoomNoPermission);
                    session.setParams(220, params);
                    break;
                }
                case 1082: {
                    int realLiveScene = holder.param.getInt32("int32_real_live_scene");
                    PlayerSession session = playerSession;
                    DefaultParamHolder params = new DefaultParamHolder();
                    params.param.setInt32("int32_real_live_scene", realLiveScene);
                    session.setParams(221, params);
                    break;
                }
                case 1085:
                    if (zoomHeightEnabled) {
                        int zoomTopHeight = holder.param.getInt32("int32_set_zoom_top_height");
                        int zoomBottomHeight = holder.param.getInt32("int32_set_zoom_bottom_height");
                        PlayerSession session = playerSession;
                        DefaultParamHolder params = new DefaultParamHolder();
                        params.param.setInt32("int32_zoom_top_height", zoomTopHeight);
                        params.param.setInt32("int32_zoom_bottom_height", zoomBottomHeight);
                        session.setParams(223, params);
                    }
                    break;
                case 1088: {
                    // Volume is stored in the config state and in the session media state for
                    // property 1087. It is applied to the player only while the session is not
                    // muted.
                    float leftVolume = holder.param.getFloat("float_set_left_volumn");
                    float rightVolume = holder.param.getFloat("float_set_right_volumn");
                    PlayerConfigState state = this.configState;
                    state.leftVolume = leftVolume;
                    state.rightVolume = rightVolume;
                    PlayerSession session = playerSession;
                    if (!session.isMuted()) {
                        session.setVolumeInner(leftVolume, rightVolume);
                    }
                    PlayerState sessionState = session.sessionState;
                    sessionState.mediaState.leftVolume = leftVolume;
                    sessionState.mediaState.rightVolume = rightVolume;
                    break;
                }
                default:
                    break;
            }
        }
        return 0;
    }

    @Override
    public void prepare(@NonNull PlayRequest model) {
        // modelSetMs marks the caller's prepare for first-frame timing. external true enables the
        // same-stream shortcut and the report flush on a new video.
        modelSetMs = SystemClock.elapsedRealtime();
        doPrepare(model, true);
    }

    @Override
    public void setFlags(int flags) {
        // Flag value 0 means loop play and becomes the infinite_loop option, which takes effect at
        // the next prepare. Any other value is ORed into the session flags and reported through
        // onFlagsChanged. Example: starting from 0, flags 2 then 4 leave 6.
        PlayerLogger.i("InnerPlayController", playerTag, "setFlags called " + flags);
        if (flags == 0) {
            PlayerLogger.i("InnerPlayController", playerTag, "setFlags: FLAG_LOOP_PLAY");
            PlayerOption option = new PlayerOption("infinite_loop", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(1L));
            mainOptions.put(option.optName, option);
            loopPlay = true;
        } else {
            PlayerSession session = playerSession;
            int sessionFlag = flags;
            PlayerLogger.i("PlayerSession", session.sessionTag, "addFlags called " + sessionFlag);
            session.flags |= sessionFlag;
            session.onFlagsChanged(true, sessionFlag);
        }
    }

    @Override
    public void removeFlags(int flags) {
        // Mirrors setFlags: 0 writes infinite_loop 0, and any other value is masked out of the
        // session flags.
        PlayerLogger.i("InnerPlayController", playerTag, "removeFlags called " + flags);
        if (flags == 0) {
            loopPlay = false;
            PlayerLogger.i("InnerPlayController", playerTag, "removeFlags: FLAG_LOOP_PLAY");
            PlayerOption option = new PlayerOption("infinite_loop", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(0L));
            mainOptions.put(option.optName, option);
        } else {
            PlayerSession session = playerSession;
            int sessionFlag = flags;
            PlayerLogger.i("PlayerSession", session.sessionTag, "removeFlags called " + sessionFlag);
            session.flags &= ~sessionFlag;
            session.onFlagsChanged(false, sessionFlag);
        }
    }

    @Override
    public void setInfoListener(ReceiverGroup group) {
        PlayerLogger.i("InnerPlayController", playerTag, "setPlayEventListener called: " + group);
        this.receiverGroup = group;
    }

    @Override
    @Nullable
    public Bitmap getCurrentFrame() {
        // Takes the snapshot from whichever render core the session uses. Returns null when that
        // view does not exist.
        PlayerSession session = playerSession;
        Bitmap result = null;
        if (session.useNewRenderCore) {
            VideoPlayer renderViewV2 = session.renderViewV2;
            if (renderViewV2 != null) {
                result = renderViewV2.getSnapshot();
            }
        } else {
            RenderView renderView = session.renderView;
            if (renderView != null) {
                result = renderView.getSnapshot();
            }
        }
        return result;
    }

    @Override
    public long getCurrentPosition() {
        // With a local audio file, the engine's value is divided by 1000, so 5,000,000 becomes
        // 5,000. Otherwise the session's cached position is returned.
        AudioEngineProxy player = audioFilePlayer;
        if (player != null) {
            return player.player.getCurrentPosition() / 1000L;
        }
        return playerSession.getCachedPosition();
    }

    @Override
    public long getDuration() {
        // Same division as getCurrentPosition. The session path refreshes the duration.
        AudioEngineProxy player = audioFilePlayer;
        if (player != null) {
            return player.player.getDuration() / 1000L;
        }
        return playerSession.refreshDuration();
    }

    public final void recordPlayingDuration() {
        // Adds the session's playingDuration into playing_duration unless it is -1, the value
        // reportRetryStats leaves, so repeated internal re-prepares sum up. Example: 3,000 then
        // 2,000 give 5,000. Business ids come from lastPlayRequest. playing_url is written here
        // only when reportUrlFixEnabled is off; otherwise applyDataSource writes it.
        PlayerProperties properties = this.reporter;
        float playingDuration = getPlayerSession().playingDuration;
        if (playingDuration != -1.0F) {
            Float duration = playingDuration;
            if (!TextUtils.isEmpty("playing_duration")) {
                if (properties.floats.containsKey("playing_duration")) {
                    Float previous = properties.floats.get("playing_duration");
                    float previousValue = previous;
                    properties.floats.put("playing_duration", duration + previousValue);
                } else {
                    properties.floats.put("playing_duration", duration);
                }
            }
        }
        Object object = ((DefaultParamHolder) getProperty(1057)).param.getObject("object_get_playmodel");
        if (object instanceof PlayRequest) {
            PlayRequest playRequest = (PlayRequest) object;
            properties.setString("business_id", playRequest.businessId);
            properties.setString("sub_business_id", playRequest.subBusinessId);
        }
        if (!PlayerProperties.reportUrlFixEnabled) {
            properties.setString("playing_url", getBitStream() != null ? getBitStream().url : null);
        }
    }

    @Override
    public boolean isPlaying() {
        // Audio files report the proxy's flag. Otherwise the core's state is used, except that
        // with fast open a pending live reconnect also counts as playing.
        AudioEngineProxy player = audioFilePlayer;
        if (player != null) {
            return player.playing;
        }
        boolean result;
        if (!playerSession.isCorePlaying()) {
            if (fastOpenEnabled) {
                LiveErrorHandler handler = liveErrorHandler;
                result = handler != null && handler.reconnectPending;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        PlayerLogger.i("InnerPlayController", playerTag, "isPlaying = " + result);
        return result;
    }

    public void addPlayListener(@Nullable PlayerEventListener playEventListener) {
        PlayerLogger.i("InnerPlayController", playerTag, "addPlayListener: " + playEventListener);
        // null is ignored, and duplicates collapse in the set.
        if (playEventListener != null) {
            playListeners.add(playEventListener);
        }
    }

    public void attachContainer(@Nullable ViewGroup container) {
        // When the snapshot manager is on, its container is moved under the given container and
        // then takes its place, so the session's views sit inside the snapshot layer. If
        // recreateOnContextChange holds (and, under glOnly, a GL view is in use), a new context
        // releases the render view before the weak reference is replaced. The user container then
        // moves to the target unless it is already there, and rendering is refreshed.
        PlayerLogger.i("InnerPlayController", playerTag, "attachContainer called");
        Context context = null;
        if (snapshotManagerEnabled) {
            SnapshotContainer snapshot = this.snapshotContainer;
            if (snapshot != null) {
                FrameLayout snapshotView = snapshot.container;
                ViewParent snapshotParent;
                if (snapshotView != null) {
                    snapshotParent = snapshotView.getParent();
                } else {
                    snapshotParent = null;
                }
                if (snapshotParent instanceof ViewGroup) {
                    if (snapshotParent != container) {
                        PlayerLogger.i("ControlerContainer", snapshot.logTag,
                                "updateSnapShotContainer remove old container and add snapshot container");
                        ((ViewGroup) snapshotParent).removeView(snapshot.container);
                        snapshot.initContainer(container);
                        if (container != null) {
                            container.addView(snapshot.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    } else {
                        PlayerLogger.i("ControlerContainer", snapshot.logTag, "updateSnapShotContainer equal");
                    }
                } else {
                    PlayerLogger.i("ControlerContainer", snapshot.logTag, "updateSnapShotContainer add snapshot container");
                    snapshot.initContainer(container);
                    if (container != null) {
                        container.addView(snapshot.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                container = snapshot.container;
                PlayerLogger.i("InnerPlayController", playerTag, "attachcontainer with snapshotcontainer");
            }
        }
        PlayerSession session = playerSession;
        PlayerLogger.i("PlayerSession", session.sessionTag, "attachContainer false");
        if (session.recreateOnContextChange && (!PlayerSession.glOnly || session.renderView instanceof GLRenderSurfaceView
                || session.renderViewV2 instanceof GLRenderSurfaceViewV2)) {
            if (container != null) {
                context = container.getContext();
            }
            if (session.contextRef.get() != null && context != null && context != session.contextRef.get()) {
                session.releaseRenderView(session.releaseMode);
            }
            if (context != null) {
                session.contextRef = new WeakReference<>(context);
            }
        }
        ViewParent parent = session.userContainer.getParent();
        if (parent instanceof ViewGroup) {
            if (parent != container) {
                ((ViewGroup) parent).removeView(session.userContainer);
                PlayerLogger.i("PlayerSession", session.sessionTag, "updateUserContainer remove userContainer");
                if (container != null) {
                    container.addView(session.userContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    PlayerLogger.i("PlayerSession", session.sessionTag, "updateUserContainer add userContainer");
                }
            } else {
                PlayerLogger.w("PlayerSession", session.sessionTag, "updateUserContainer parent equal return");
            }
        } else if (container != null) {
            container.addView(session.userContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            PlayerLogger.i("PlayerSession", session.sessionTag, "updateUserContainer add userContainer");
        }
        session.userContainer.setReceiverGroup(session.receivers);
        session.refreshRender();
    }

    public final void initFilePlayer() {
        // Requires audioFilePlayer and playModelHolder to be set, which doPrepare guarantees right
        // after resetAudioFilePlayer. An empty path logs -1 without opening anything.
        BitStream bs = playModelHolder.selectedStream;
        if (bs != null) {
            AudioEngineProxy player = audioFilePlayer;
            String filePath = bs.url;
            boolean loop = loopPlay;
            PlayerLogger.i("InnerPlayController", playerTag, "initWithFilePath result: "
                    + (TextUtils.isEmpty(filePath) ? -1 : player.player.initWithFilePath(filePath, loop)));
        }
    }

    public final void reportTimeGap(String key, long startMs, long endMs) {
        // Rewrites a result that still reads exactly 1 once more than asyncTimeoutMs has passed.
        // Example: with asyncTimeoutMs 1,000, a start at t and a flush at t+1,500 with
        // start_result 1 give -997. Any other result is left alone.
        if (reporter.getFloat(key) == 1.0F && endMs - startMs > asyncTimeoutMs) {
            reporter.setFloat(key, -997.0F);
        }
    }

    public final void resetAudioFilePlayer() {
        // Any existing engine is stopped and dropped first. A new one is created only for a
        // non-empty path ending in .mp3 that exists on disk, so remote URLs always use the
        // session.
        AudioEngineProxy player = audioFilePlayer;
        if (player != null) {
            player.stop();
            audioFilePlayer = null;
        }
        BitStream bs = getBitStream();
        if (bs != null) {
            String filePath = bs.url;
            if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".mp3") && new File(filePath).exists()) {
                PlayerLogger.i("InnerPlayController", playerTag, "new AEAudioFilePlayer");
                AudioEngineProxy newPlayer = new AudioEngineProxy();
                audioFilePlayer = newPlayer;
                newPlayer.errorListener = audioErrorListener;
                newPlayer.startListener = audioStartListener;
            }
        }
    }

    public final int doPrepare(PlayRequest model, boolean external) {
        // Shared by prepare(), recoveries and restarts; external is true only from prepare().
        // Returns 103 for an external same-stream prepare while prepared or playing (unless
        // forcePrepare), 102 for the audio-file path, and otherwise the session's prepare result.
        // -999 remains if an exception escapes, and the finally reports whichever result applies.
        // The early return happens after applyPlayModel has already replaced playModelHolder.
        int result = -999;
        try {
            prepareTimeMs = System.currentTimeMillis();
            getPlayerSession().addTimelineEvent("5", prepareTimeMs);
            if (firstPrepareTimeMs == 0L) {
                firstPrepareTimeMs = prepareTimeMs;
            }
            PlayerLogger.i("InnerPlayController", playerTag, "prepare called external is " + external);
            PlayerLogger.i("InnerPlayController", playerTag, "prepare playModel is:" + model);
            if (checkLocalVideoPath) {
                model = PapmUtils.applyCachedVideoModel(model);
            }
            // Read before applyPlayModel, so it reflects any earlier prepare of this controller.
            boolean changeVideo = lastPlayRequest != null;
            boolean streamChanged = applyPlayModel(model, false);
            boolean currentPrepared = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                    .getBoolean("bool_is_prepare");
            boolean currentPlaying = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                    .getBoolean("bool_is_playing");
            if (!streamChanged && (currentPrepared || currentPlaying) && !forcePrepare && external) {
                PlayerLogger.i("InnerPlayController", playerTag, "prepare same url while preparing or playing, return.");
                result = 103;
                return result;
            }
            // An external prepare of a new video closes the old play: playing time is added, the
            // report is flushed, cleared and its changed flag reset, and every retry helper and
            // the core prepare count restart. Internal re-prepares keep the report so retries add
            // up within one play.
            if (external) {
                if (changeVideo) {
                    recordPlayingDuration();
                    reportRetryStats();
                    PlayerProperties properties = this.reporter;
                    PlayerLogger.i("PlayerControllerReporter", properties.logId, "reset");
                    properties.floats.clear();
                    properties.strings.clear();
                    properties.longs.clear();
                    properties.changed = false;
                    resetHandlers();
                    corePlayerPrepareCount = 0L;
                }
                long currentTimeMillis = System.currentTimeMillis();
                PlayerProperties properties = this.reporter;
                Long time = currentTimeMillis;
                if (!TextUtils.isEmpty("stat_prepare")) {
                    properties.longs.put("stat_prepare", time);
                }
            }
            // A local .mp3 stream skips the data source and the session prepare entirely.
            resetAudioFilePlayer();
            if (audioFilePlayer != null) {
                initFilePlayer();
                result = 102;
            } else {
                if (currentPlayModelFix) {
                    PlayDataHandler handler = this.playModelHolder;
                    lastPlayRequest = handler != null ? handler.playOption : model;
                }
                applyDataSource(model);
                result = doPrepareResult();
            }
            // Per-play start state is cleared after every prepare, internal or external.
            startEventPending = false;
            reallyStarted = false;
            forcePrepare = false;
            startElapsedMs = 0L;
            reportPlayInfo();
            if (!firstPrepareReported) {
                firstPrepareReported = true;
                getPlayerSession().putFloat("first_prepare_dur", System.currentTimeMillis() - prepareTimeMs);
            }
            getPlayerSession().putFloat("t_pc_prepare", System.currentTimeMillis() - prepareTimeMs);
            return result;
        } finally {
            reportResult("prepare_result", result);
        }
    }

    public BitStream getBitStream() {
        PlayDataHandler handler = this.playModelHolder;
        return handler != null ? handler.selectedStream : null;
    }

    @Override
    public void pause() {
        doPause(1);
    }

    public final Stopwatch getRetryHandler(int typeNo) {
        // Maps retryType to its stopwatch. 7 uses liveErrorHandler when present and the RTC marker
        // otherwise; 0 and unknown values give null.
        switch (typeNo) {
            case 1:
                return (Stopwatch) etagRetryTimer;
            case 2:
                return (Stopwatch) refreshOn403Timer;
            case 4:
                return bufferingStopwatch;
            case 5:
                return (Stopwatch) playerEventSink;
            case 6:
                return highLatencyStopwatch;
            case 7:
                if (liveErrorHandler != null) {
                    return liveErrorHandler;
                }
                return (Stopwatch) rtcDegradeMarker;
            case 11:
                return (Stopwatch) rtcDegradeMarker;
            default:
                return null;
        }
    }

    public ParamHolder getProperty(int propertyCode) {
        // Returns a fresh holder on each call, left empty for unknown codes. Most values come from
        // session state 103. 1041 is always null and 1051 always false, 1021 is 0 when
        // removeFastForwardDuration is set, and 1059 and 1063 are ms since the last pause or stop,
        // which is the raw wall-clock time before any such call.
        PlayerLogger.i("InnerPlayController", playerTag, "getProperty called " + propertyCode);
        DefaultParamHolder holder = new PlayerParams();
        switch (propertyCode) {
            case 1005: {
                boolean hasPrepared = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_has_prepared");
                holder.param.setBoolean("bool_has_prepared", hasPrepared);
                break;
            }
            case 1006: {
                boolean hasStartCommand = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_has_start_command");
                holder.param.setBoolean("bool_has_start_command", hasStartCommand);
                break;
            }
            case 1011: {
                int state = playerSession.sessionState.state;
                holder.param.setInt32("int32_get_state", state);
                break;
            }
            case 1012: {
                boolean hasError = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_has_error");
                holder.param.setBoolean("bool_has_error", hasError);
                break;
            }
            case 1013: {
                int width = playerSession.sessionState.getVideoWidth();
                holder.param.setInt32("int32_get_video_width", width);
                break;
            }
            case 1014: {
                int height = playerSession.sessionState.getVideoHeight();
                holder.param.setInt32("int32_get_video_height", height);
                break;
            }
            case 1017: {
                PlayDataHandler handler = this.playModelHolder;
                if (handler != null) {
                    PlayRequest playOption = handler.playOption;
                    holder.param.setObject("obj_get_play_model", playOption);
                }
                break;
            }
            case 1019: {
                int renderType = playerSession.renderViewType;
                holder.param.setInt32("int32_get_render_type", renderType);
                break;
            }
            case 1021: {
                long duration = removeFastForwardDuration ? 0L
                        : ((DefaultParamHolder) playerSession.getPlayerState(1022)).param.getInt64("int64_vff_duraion");
                holder.param.setInt64("int64_video_fastforward_duration", duration);
                break;
            }
            case 1025: {
                boolean hasReleasing = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_has_releasing");
                holder.param.setBoolean("bool_has_releasing", hasReleasing);
                break;
            }
            case 1027: {
                boolean hasRender = playerSession.sessionState.started;
                holder.param.setBoolean("bool_has_render", hasRender);
                break;
            }
            case 1040: {
                Object object = ((DefaultParamHolder) playerSession.getPlayerState(119)).param
                        .getObject("obj_get_peerinfo");
                holder.param.setObject("object_get_peerinfo", object);
                break;
            }
            case 1041:
                holder.param.setObject("object_get_best_bitrate", null);
                break;
            case 1043: {
                MediaSource source = playerSession.sessionState.mediaState.dataSource;
                if (source != null) {
                    String url = source.getUrl();
                    holder.param.setString("string_get_url", url);
                }
                break;
            }
            case 1047: {
                boolean isPlaying = ((DefaultParamHolder) playerSession.getPlayerState(102)).param
                        .getBoolean("bool_is_playing");
                holder.param.setBoolean("bool_external_playing", isPlaying);
                break;
            }
            case 1049: {
                boolean isPlaying = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_is_playing");
                holder.param.setBoolean("bool_is_playing", isPlaying);
                break;
            }
            case 1051:
                holder.param.setBoolean("bool_is_delay_detach", false);
                break;
            case 1057: {
                PlayRequest playModel = lastPlayRequest;
                holder.param.setObject("object_get_playmodel", playModel);
                break;
            }
            case 1058: {
                boolean isPause = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_is_pause");
                holder.param.setBoolean("bool_is_pause", isPause);
                break;
            }
            case 1059: {
                long pauseTime = System.currentTimeMillis() - pauseTimeMs;
                holder.param.setInt64("int64_get_pause_time", pauseTime);
                break;
            }
            case 1063: {
                long stopTime = System.currentTimeMillis() - stopTimeMs;
                holder.param.setInt64("int64_get_stop_time", stopTime);
                break;
            }
            case 1064: {
                boolean isStop = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_is_stop");
                holder.param.setBoolean("bool_is_stop", isStop);
                break;
            }
            case 1065: {
                boolean isPrepare = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_is_prepare");
                holder.param.setBoolean("bool_is_prepare", isPrepare);
                break;
            }
            case 1066: {
                boolean hasGet = ((DefaultParamHolder) playerSession.getPlayerState(109)).param
                        .getBoolean("bool_audio_focus_geted");
                boolean externalHasGet = ((DefaultParamHolder) playerSession.getPlayerState(109)).param
                        .getBoolean("bool_external_audio_focus_geted");
                boolean audioFocus = hasGet && externalHasGet;
                holder.param.setBoolean("bool_is_audio_focus", audioFocus);
                break;
            }
            case 1068: {
                int priority = ((DefaultParamHolder) playerSession.getPlayerState(110)).param
                        .getInt32("int32_get_audio_focus_priority");
                holder.param.setInt32("int32_get_audio_focus_priority", priority);
                break;
            }
            case 1073: {
                Object object = ((DefaultParamHolder) playerSession.getPlayerState(111)).param.getObject("obj_fst_frame");
                if (object instanceof Bitmap) {
                    holder.param.setObject("obj_fst_frame", object);
                }
                break;
            }
            case 1076: {
                // Reports muted when session flag 1 is set or the system music stream is at 0.
                // Without an AudioManager it reports not muted.
                boolean muted = true;
                if (!playerSession.hasFlag(1)) {
                    VolumeManager volumeManager = VolumeManager.getInstance();
                    boolean systemMuted;
                    if (volumeManager.volumeReady.get()) {
                        systemMuted = volumeManager.isMuted.get();
                    } else {
                        volumeManager.ensureAudioManager();
                        AudioManager audioManager = volumeManager.audioManager;
                        systemMuted = audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                    }
                    if (!systemMuted) {
                        muted = false;
                    }
                }
                holder.param.setBoolean("bool_is_muted", muted);
                break;
            }
            case 1079: {
                long decodeCount = ((DefaultParamHolder) playerSession.getPlayerState(112)).param
                        .getInt64("long_decode_frame_cnt");
                holder.param.setInt64("int64_decode_frame_cnt", decodeCount);
                break;
            }
            case 1080: {
                long renderCount = ((DefaultParamHolder) playerSession.getPlayerState(113)).param
                        .getInt64("long_render_frame_cnt");
                holder.param.setInt64("int64_render_frame_cnt", renderCount);
                break;
            }
            case 1083: {
                Object list = ((DefaultParamHolder) playerSession.getPlayerState(116)).param
                        .getObject("obj_mock_get_option_list");
                holder.param.setObject("obj_mock_get_option_list", list);
                break;
            }
            case 1084: {
                boolean isStart = ((DefaultParamHolder) playerSession.getPlayerState(103)).param
                        .getBoolean("bool_is_external_started");
                holder.param.setBoolean("bool_is_external_started", isStart);
                break;
            }
            case 1086: {
                Object sessionState = ((DefaultParamHolder) playerSession.getPlayerState(118)).param
                        .getObject("obj_session_state");
                holder.param.setObject("obj_mock_session_state", sessionState);
                break;
            }
            case 1087: {
                float leftVolume = playerSession.sessionState.mediaState.leftVolume;
                holder.param.setFloat("float_get_left_volumn", leftVolume);
                float rightVolume = playerSession.sessionState.mediaState.rightVolume;
                holder.param.setFloat("float_get_right_volumn", rightVolume);
                break;
            }
            case 1089: {
                boolean isPaused = ((DefaultParamHolder) playerSession.getPlayerState(120)).param
                        .getBoolean("bool_is_core_paused");
                holder.param.setBoolean("bool_is_core_paused", isPaused);
                break;
            }
            default:
                break;
        }
        return holder;
    }

    @Override
    public void release() {
        // Result codes: 102 for the audio path, 101 when the session is already releasing, and
        // otherwise the result of postRelease. In every case callbacks, listeners, the background
        // checker, the attachment, the volume registration and the retry helpers are detached, and
        // the report is sent as event -11: scenarios 1 and 3 as timing 70036, others as event
        // 10336. The finally flushes results only if a prepare ever ran.
        int result = -999;
        try {
            if (InnerPlayerGreyUtil.ENABL_PLAYCONTROLLERMANAGER_REPORT_DATA) {
                TimerReporter.instanceCount.decrementAndGet();
            }
            long startTime = System.currentTimeMillis();
            PlayerLogger.i("InnerPlayController", playerTag, "release called");
            AudioEngineProxy player = audioFilePlayer;
            if (player != null) {
                player.stop();
                audioFilePlayer = null;
                result = 102;
            } else if (((DefaultParamHolder) getProperty(1025)).param.getBoolean("bool_has_releasing")) {
                result = 101;
                PlayerLogger.i("InnerPlayController", playerTag, "release has been called");
            } else {
                result = playerSession.postRelease();
                recordPlayingDuration();
            }
            BackgroundPlayChecker checker = this.backgroundPlayChecker;
            // The checker is removed from the listener service, its played time is zeroed, and any
            // callbacks pending on its handler are dropped.
            PlayerLogger.i("BackgroundPlayChecker", checker.logId, "release");
            ListenerShell listenerShell = ListenerShell.getInstance();
            listenerShell.ensureService();
            ListenerService listenerService = listenerShell.service;
            if (listenerService != null) {
                listenerService.removeListener(checker);
            }
            checker.backgroundPlayedMillis = 0L;
            ThreadHandler handler = checker.handler;
            if (handler != null) {
                handler.handler.removeCallbacksAndMessages(null);
                checker.handler = null;
            }
            jsonCallbacks.clear();
            playListeners.clear();
            // Cancels the scheduled memory report and, under the reporter's lock, removes any
            // queued report task from the pool.
            if (reportMemEnabled) {
                PlayerReporter instance = getPlayerSession();
                Future future = instance.reportFuture;
                if (future != null) {
                    future.cancel(true);
                }
                synchronized (instance) {
                    PlayerReporter.ReportTask reportTask = instance.reportTask;
                    if (reportTask != null) {
                        ThreadPoolDelegate.Holder.INSTANCE.executor.removeTask(reportTask);
                    }
                }
            }
            releaseHandlers();
            PlayerAttachment playerAttachment = this.attachment;
            ListenerShell listenerShell1 = ListenerShell.getInstance();
            listenerShell1.ensureService();
            ListenerService listenerService1 = listenerShell1.service;
            if (listenerService1 != null) {
                listenerService1.removeListener(playerAttachment);
            }
            VolumeManager volumeManager = VolumeManager.getInstance();
            // Only the first reference to this controller is removed; the loop stops there.
            for (WeakReference reference : volumeManager.playerRefs) {
                if (reference.get() == this) {
                    volumeManager.playerRefs.remove(reference);
                    break;
                }
            }
            reporter.setFloat("t_pc_release", System.currentTimeMillis() - startTime);
            PlayerProperties properties = this.reporter;
            properties.setFloat("event", -11);
            int scenario = (int) properties.getFloat("play_scenario");
            if (scenario != 1 && scenario != 3) {
                TrackerShell.getInstance().trackEvent(10336L, properties.strings, properties.floats);
            } else {
                TrackerShell.getInstance().trackTiming(70036L, properties.strings, properties.floats);
            }
            SnapshotContainer container = this.snapshotContainer;
            if (container != null) {
                container.cleanDisplay();
            }
        } finally {
            if (prepareTimeMs > 0L) {
                reportResult("release_result", result);
                reportRetryStats();
            }
        }
    }

    @NonNull
    public PlayerReporter getPlayerSession() {
        // Returns the session's PlayerReporter, not the session. Most put* calls in this class go
        // there, separately from reporter.
        return playerSession.getReporterInstance();
    }

    @Override
    public void seekTo(long positionMs) {
        // positionMs is cast to int for the session, so values beyond Integer.MAX_VALUE ms wrap.
        // The audio engine receives the long value.
        int result = -999;
        try {
            seekTimeMs = System.currentTimeMillis();
            PlayerLogger.i("InnerPlayController", playerTag, "seekTo called " + positionMs);
            AudioEngineProxy player = audioFilePlayer;
            if (player != null) {
                player.player.seekTo(positionMs);
                result = 102;
            } else {
                result = playerSession.seekTo((int) positionMs);
            }
        } finally {
            reportResult("seek_to_result", result);
        }
    }

    @Override
    public void start() {
        // With pauseInBackground set and the app in the background, returns 104 without starting;
        // a missing app service counts as foreground. startElapsedMs keeps the first start after a
        // prepare. After starting, a parked start event is dispatched as 1004. When
        // checkPlayStateReallyStart is on, a parked really-start event is also dispatched as 1004
        // and the invisible check installed.
        PlayerLogger.i("InnerPlayController", playerTag, "start called");
        int result = -999;
        try {
            // background start check
            if (attachment.pauseInBackground) {
                AppShell appShell = AppShell.getInstance();
                appShell.ensureService();
                AppService service = appShell.service;
                boolean inBackground;
                if (service != null) {
                    inBackground = service.isAppInBackground();
                } else {
                    appShell.reportMissingImpl();
                    inBackground = false;
                }
                if (inBackground) {
                    result = 104;
                    PlayerLogger.i("InnerPlayController", playerTag, "cannot start in background");
                    return;
                }
            }
            startTimeMs = System.currentTimeMillis();
            if (startElapsedMs == 0L) {
                startElapsedMs = SystemClock.elapsedRealtime();
            }
            startedTimeMs = startTimeMs;
            getPlayerSession().addTimelineEvent("10", startTimeMs);
            AudioEngineProxy player = audioFilePlayer;
            if (player != null) {
                if (player.paused) {
                    player.player.play();
                } else {
                    player.player.start();
                }
                result = 102;
            } else {
                result = playerSession.start();
            }
            long currentTimeMillis = System.currentTimeMillis();
            PlayerProperties properties = this.reporter;
            Long time = currentTimeMillis;
            if (!TextUtils.isEmpty("stat_start")) {
                properties.longs.put("stat_start", time);
            }
            getPlayerSession().putFloat("t_pc_start", System.currentTimeMillis() - startTimeMs);
            if (startEventPending) {
                dispatchEvent(1004, pendingStartBundle);
                startEventPending = false;
            }
            if (checkPlayStateReallyStart && pendingReallyStartBundle != null) {
                dispatchEvent(1004, pendingReallyStartBundle);
                PlayerSession session = playerSession;
                DefaultParamHolder params = new PlayerParams();
                params.param.setObject("obj_invisible_check", invisibleCheck);
                session.setParams(222, params);
                pendingReallyStartBundle = null;
            }
        } finally {
            reportResult("start_result", result);
        }
    }

    public final void dispatchEvent(int eventCode, Bundle bundle) {
        // Mapped dispatch: each play listener first, then the receiver group, all through
        // eventCodeMapper.
        for (PlayerEventListener listener : playListeners) {
            eventCodeMapper.dispatchPlayerEvent(null, listener, eventCode, bundle);
        }
        ReceiverGroup group = receiverGroup;
        if (group != null) {
            eventCodeMapper.dispatchPlayerEvent(group, null, eventCode, bundle);
        }
    }

    public final void updateIllegalBusinessInfo(String businessId, String subBusinessId) {
        // Dispatches 1020 and records the ids as illegal_biz, with "*" for a null id, so null and
        // "x" give "*.x". When the listener shell is active a debug toast is shown, and if either
        // id is null a task is also posted to run 5,000 ms later.
        dispatchEvent(1020, new Bundle());
        String businessInfo = (businessId != null ? businessId : "*") + "." + (subBusinessId != null ? subBusinessId : "*");
        getPlayerSession().putString("illegal_biz", businessInfo);
        PlayerLogger.i("InnerPlayController", playerTag, "ilegal business info: " + businessInfo);
        if (ListenerShell.getInstance().isActive()) {
            if (businessId != null && subBusinessId != null) {
                AppShell appShell = AppShell.getInstance();
                appShell.ensureService();
                AppService service = appShell.service;
                if (service != null) {
                    service.showDebugToast("播放器businessId或subBusinessId不合法，有疑问联系张三/李四");
                } else {
                    appShell.reportMissingImpl();
                }
            } else {
                AppShell appShell = AppShell.getInstance();
                appShell.ensureService();
                AppService service = appShell.service;
                if (service != null) {
                    service.showDebugToast("播放器businessId或subBusinessId未设置，app将在5s后崩溃，有疑问联系张三/李四");
                } else {
                    appShell.reportMissingImpl();
                }
                TaskShell taskShell = TaskShell.getInstance();
                // crash on purpose unless the app says otherwise
                Runnable crashTask = new Runnable() {
                    // The task throws ArithmeticException from the division unless the app service
                    // reports a non-debug build. A missing service counts as debug, so it also
                    // throws.
                    @Override
                    public void run() {
                        AppShell appShell = AppShell.getInstance();
                        appShell.ensureService();
                        AppService service = appShell.service;
                        boolean releaseBuild;
                        if (service != null) {
                            releaseBuild = !service.isDebug();
                        } else {
                            appShell.reportMissingImpl();
                            releaseBuild = false;
                        }
                        if (!releaseBuild) {
                            int crash = 1 / 0;
                        }
                    }
                };
                taskShell.ensureService();
                TaskService taskService = taskShell.service;
                if (taskService != null) {
                    taskService.postDelayed("InnerPlayController#handleWithIlegalBusinessInfo", crashTask, 5000L);
                } else {
                    taskShell.reportMissingImpl("uiTaskDelay");
                }
            }
        }
    }

    public final void init() {
        // Runs once from the constructor, after the session exists. It builds the control state,
        // mapper and holder, installs the four listeners, creates the report and helpers, and
        // registers this controller with VolumeManager. Only the first controller in the process
        // registers the volume receiver, guarded by volumeRequested.getAndSet.
        controlState = new PlayControlState();
        eventCodeMapper = new EventCodeMapper();
        playControlHolder = new PlayControlHolder(controlState);
        PlayerSession session = playerSession;
        if ((session.eventListener = eventListener) == null) {
            PlayerLogger.w("PlayerSession", session.sessionTag, "setOnPlayerEventListener = null");
        }
        if ((playerSession.errorListener = errorEventListener) == null) {
            PlayerLogger.w("PlayerSession", playerSession.sessionTag, "onErrorEventListener = null");
        }
        if ((playerSession.dataListener = dataEventListener) == null) {
            PlayerLogger.w("PlayerSession", playerSession.sessionTag, "onPlayerDataListener = null");
        }
        if ((playerSession.exceptionListener = exceptionEventListener) == null) {
            PlayerLogger.w("PlayerSession", playerSession.sessionTag, "mOnExceptionEventListener = null");
        }
        reporter = new PlayerProperties();
        backgroundPlayChecker = new BackgroundPlayChecker(this, getPlayerSession());
        playerEventSink = new MediaCodecExceptionManager(this);
        attachment = new PlayerAttachment(this);
        VolumeManager volumeManager = VolumeManager.getInstance();
        WeakReference reference = new WeakReference<>(this);
        volumeManager.playerRefs.add(reference);
        if (!volumeManager.volumeRequested.getAndSet(true)) {
            VolumeChangeObserver observer = volumeManager.volumeObserver;
            observer.listener = volumeManager.volumeListener;
            VolumeChangeObserver.VolumeBroadcastReceiver receiver = new VolumeChangeObserver.VolumeBroadcastReceiver(observer);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            TaskShell taskShell = TaskShell.getInstance();
            VolumeReceiverRegistration registerTask = new VolumeReceiverRegistration(observer, receiver, filter);
            taskShell.ensureService();
            TaskService taskService = taskShell.service;
            if (taskService != null) {
                taskService.computeTask("VolumeChangeObserver#registerReceiver", registerTask);
            } else {
                taskShell.reportMissingImpl("computeTask");
            }
            volumeManager.ensureAudioManager();
            volumeManager.refreshVolume();
        }
        if (snapshotManagerEnabled) {
            snapshotContainer = new SnapshotContainer(this);
        }
    }

    public void doPause(int reason) {
        // Result codes: 102 for the audio path, 101 when already paused, and otherwise the result
        // of postPause. The active recovery's clock stops first.
        int result = -999;
        try {
            pauseTimeMs = System.currentTimeMillis();
            pauseReason = reason;
            PlayerLogger.i("InnerPlayController", playerTag, "pause called");
            Stopwatch handler = getRetryHandler(retryType);
            if (handler != null) {
                handler.pause();
            }
            AudioEngineProxy player = audioFilePlayer;
            if (player != null) {
                player.player.pause();
                player.playing = false;
                player.paused = true;
                result = 102;
            } else if (((DefaultParamHolder) getProperty(1058)).param.getBoolean("bool_is_pause")) {
                result = 101;
                PlayerLogger.i("InnerPlayController", playerTag, "pause has been called");
            } else {
                result = playerSession.postPause();
            }
            getPlayerSession().putFloat("t_pc_pause", System.currentTimeMillis() - pauseTimeMs);
        } finally {
            reportResult("pause_result", result);
        }
    }

    public void restartWithModel(@NonNull PlayRequest model) {
        // Internal re-prepare used by the buffering and latency recoveries. Playing time is
        // recorded first, and the report is kept.
        recordPlayingDuration();
        doPrepare(model, false);
    }

    public void doStop(int reason) {
        // Stop closes the play report. Stall state is written, then the session stop is posted
        // (101 if already stopped, 102 for audio), and the finally always flushes through
        // reportRetryStats.
        int result = -999;
        try {
            stopTimeMs = System.currentTimeMillis();
            stopReason = reason;
            getPlayerSession().setStallStart("t_pc_stop");
            PlayerLogger.i("InnerPlayController", playerTag, "stop called");
            AudioEngineProxy player = audioFilePlayer;
            if (player != null) {
                player.stop();
                audioFilePlayer = null;
                result = 102;
            } else {
                reportStall();
                if (((DefaultParamHolder) getProperty(1064)).param.getBoolean("bool_is_stop")) {
                    result = 101;
                    PlayerLogger.i("InnerPlayController", playerTag, "stop has been called");
                } else {
                    result = playerSession.postStop();
                    recordPlayingDuration();
                }
            }
        } finally {
            reportResult("stop_result", result);
            reportRetryStats();
        }
    }

    public boolean isPlayModelLiveOrUnset() {
        // True only for sceneType 0 or 2. With no handler or request it returns false, so callers
        // then treat the content as neither live nor unset.
        PlayDataHandler handler = this.playModelHolder;
        boolean live = false;
        if (handler != null) {
            PlayRequest model = handler.playOption;
            if (model != null) {
                int playType = model.sceneType;
                if (playType == 0 || playType == 2) {
                    live = true;
                }
            }
        }
        return live;
    }

    /**
     * Adapter handed to modelHolder: getFrame forwards to getProperty, getConfig returns this
     * controller's report, and getKey returns its hash code as text.
     */
    public class PropertyProvider implements PlayerFacade {
        @Override
        @NonNull
        public ParamHolder getFrame(int propertyCode) {
            return InnerPlayController.this.getProperty(propertyCode);
        }

        @Override
        @NonNull
        public PlayerProperties getConfig() {
            return InnerPlayController.this.reporter;
        }

        @NonNull
        public String getKey() {
            return "" + InnerPlayController.this.hashCode();
        }
    }
}

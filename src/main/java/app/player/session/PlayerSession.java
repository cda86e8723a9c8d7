package app.player.session;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.source.CoreDataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.widget.SessionContainer;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import media.player.option.ConfigEntry;
import media.player.param.DefaultParamHolder;
import media.player.param.ParamHolder;
import media.player.render.BitmapCallback;
import media.player.render.RenderView;
import app.player.module.AudioFocusModule;
import app.video.player.VideoPlayer;
import player.capability.BaseCapability;
import player.event.DataListener;
import player.event.EventListener;
import player.event.ExtraInfoListener;
import player.event.InfoListener;
import player.event.ListenerRegistry;
import player.event.ListenerRegistryImpl;
import player.report.PlayerReporter;
import player.state.PlayerState;
import player.thread.PlayerThread;
import player.thread.PlayerThreadImpl;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One play session: holds the native player (TronMediaPlayer), its state, options and listeners.
 * Commands run as tasks on the session's player thread and forward to the player; their results
 * come back on the UI thread as events (-99079 prepare, -99080 start, -99081 pause, -99082 stop,
 * -99083 seek) to the event listener. Without a player (its library did not load) each command
 * reports -1005. It is the PlayerHost of its modules, capabilities and the native message handler.
 */
public class PlayerSession implements PlayerHost {
    /** When set, only GL render views are rebuilt on a context change. */
    public static boolean glOnly;

    /**
     * The object's hash code stays fixed for the session, and it tags the logs, config.tag and the
     * source info's displayName. Two sessions may still share a tag.
     */
    public final String sessionTag = String.valueOf(hashCode());
    /**
     * Volatile because the player thread, the UI thread and the release pool all read it. Readers
     * copy it to a local before the null check.
     */
    @Nullable
    public volatile TronMediaPlayer tronPlayer;
    @NonNull
    public final PlayerState sessionState = new PlayerState();
    @NonNull
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    @Nullable
    public EventListener eventListener;
    @Nullable
    public InfoListener errorListener;
    @Nullable
    public ExtraInfoListener exceptionListener;
    @Nullable
    public DataListener dataListener;
    @NonNull
    public final PlayerThread playerThread = new PlayerThreadImpl();
    /** Options given so far; a new player gets them all. */
    @NonNull
    public final List<PlayerOption> pendingOptions = new CopyOnWriteArrayList<>();
    /** Options of the play protocol (setParams 206), applied to each new player first. */
    @Nullable
    public ConfigEntry controlConfig;
    /**
     * Weak, so the session does not keep the caller's context alive.
     */
    @NonNull
    public WeakReference<Context> contextRef;
    @Nullable
    public final AudioManager audioManager;
    @NonNull
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this);
    public int audioFocusGain = AudioManager.AUDIOFOCUS_GAIN;
    public int audioFocusType;
    // the player's audio focus module, which takes the focus type under the audio-manager-module
    // experiment (none is attached to this session)
    @Nullable
    public AudioFocusModule audioFocusModule;
    public volatile boolean hasAudioFocus;
    public String businessId;
    public String subBusinessId;
    public int flags;
    public int aspectRatio;
    @Nullable
    public RenderView renderView;
    // the render view of the new render core (useNewRenderCore)
    public VideoPlayer renderViewV2;
    public int playScenario;
    // capabilities registered by name; each gets the session's events
    public final Map<String, BaseCapability> capabilities = new ConcurrentHashMap<>();
    public int renderViewType;
    public boolean renderTypeChanged;
    public boolean useNewRenderCore;
    public boolean recreateOnContextChange;
    public int releaseMode;
    @NonNull
    public final PlayerReporter reporter = new PlayerReporter();
    // the view over the render view that holds the listener views, and their registry
    @NonNull
    public final SessionContainer userContainer;
    @NonNull
    public ListenerRegistry receivers = new ListenerRegistryImpl();

    public PlayerSession(@NonNull Context context, @Nullable ConfigEntry controlConfig) {
        this.contextRef = new WeakReference<>(context);
        this.userContainer = new SessionContainer(context);
        this.controlConfig = controlConfig;
        // Taken from the application context, so it outlives the context given here. It may still
        // be null.
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Runs the task on the session's player thread. */
    public void post(@NonNull Runnable task) {
        // With no sub-handler the task runs at once on the calling thread, not queued.
        PlayerThreadImpl thread = (PlayerThreadImpl) playerThread;
        if (thread.subHandler != null) {
            thread.subHandler.post(task);
        } else {
            task.run();
        }
    }

    public void runOnUiThread(@NonNull Runnable task) {
        PlayerThreadImpl.runOnUiThread(task);
    }

    /**
     * Builds the player core with the protocol's options and the options given so far. Where the
     * core can't be made (its native library is missing) the session stays without a player.
     */
    public void initTronPlayer(@Nullable ConfigEntry config) {
        try {
            // The core is stored only after every option has been applied, so no reader sees a
            // half-set player.
            TronMediaPlayer player = new TronMediaPlayer();
            player.setMessenger(new NativeMessageHandler(this));
            if (config != null && config.group != null && config.group.options != null) {
                for (PlayerOption option : config.group.options) {
                    applyOption(player, option);
                }
            }
            // These come after the protocol's options, so where both set the same option, the
            // pending one is applied last.
            for (PlayerOption option : pendingOptions) {
                applyOption(player, option);
            }
            tronPlayer = player;
            sessionState.initialized = true;
        } catch (Throwable t) {
            PlayerLogger.e("PlayerSession", sessionTag, "initTronPlayer failed " + t);
            tronPlayer = null;
            sessionState.initialized = false;
        }
    }

    public void releaseTronPlayerAsync() {
        // The field is cleared before the release is posted, so no command picks up a player that
        // is being released. The release runs on the AVSDK pool, not the player thread.
        TronMediaPlayer player = tronPlayer;
        tronPlayer = null;
        sessionState.initialized = false;
        if (player != null) {
            ThreadPoolDelegate.Holder.INSTANCE.post(ThreadBiz.AVSDK, "PlayerSession#releaseTronPlayer", new ReleasePlayerTask(player));
        }
    }

    public void applyOption(@NonNull TronMediaPlayer player, @NonNull PlayerOption option) {
        // Only one value is applied, in the order long, float, string. An option with none of them
        // set is skipped.
        if (option.longVal != null) {
            player.setOption(option.category, option.optName, option.longVal);
        } else if (option.floatVal != null) {
            player.setOption(option.category, option.optName, option.floatVal);
        } else if (option.stringVal != null) {
            player.setOption(option.category, option.optName, option.stringVal);
        }
    }

    /** Keeps the option and applies it to the current player, on the calling thread. */
    public void setOption(@NonNull PlayerOption option) {
        // Runs inline on the caller's thread, whereas addOption queues the same task on the player
        // thread.
        new AddOptionTask(this, option).run();
    }

    public void addOption(@NonNull PlayerOption option) {
        post(new AddOptionTask(this, option));
    }

    public void setBusinessInfo(String businessId, String subBusinessId) {
        // The ids are set on the calling thread, so getPlayerState(101) shows them before the
        // queued task runs.
        this.businessId = businessId;
        this.subBusinessId = subBusinessId;
        post(new SetBusinessInfoTask(this, businessId, subBusinessId));
    }

    public boolean hasFlag(int flag) {
        // True when any bit of the flag is set. For example, flag 3 matches flags 1.
        return (flags & flag) != 0;
    }

    /** Makes the player when there is none yet, then prepares it; the result comes as event -99079. */
    public int prepare() {
        if (tronPlayer == null) {
            initTronPlayer(controlConfig);
        }
        sessionState.preparing = true;
        // A reset queued earlier may clear the player on the player thread. This rebuild then runs
        // before PrepareTask, so prepare finds a core.
        post(() -> {
            if (tronPlayer == null) {
                initTronPlayer(controlConfig);
            }
        });
        post(new PrepareTask(this));
        // Always 0. The real outcome comes later as event -99079.
        return 0;
    }

    public int start() {
        // The state is changed on the calling thread before the task is queued, so
        // getPlayerState(103) reflects the command at once.
        sessionState.startCommanded = true;
        sessionState.paused = false;
        sessionState.stopped = false;
        return onInternalStart();
    }

    public int onInternalStart() {
        post(new StartTask(this));
        return 0;
    }

    public int postPause() {
        sessionState.paused = true;
        post(new PauseTask(this));
        return 0;
    }

    public int postStop() {
        sessionState.stopped = true;
        // After a stop, a start command is needed again before play.
        sessionState.startCommanded = false;
        post(new StopPlayerTask(this));
        return 0;
    }

    public int postRelease() {
        sessionState.released = true;
        post(new SessionReleaseTask(this));
        return 0;
    }

    public int seekTo(int positionMs) {
        post(new SeekTask(this, positionMs));
        return 0;
    }

    public boolean isMuted() {
        return sessionState.muted;
    }

    public void setVolumeInner(float left, float right) {
        post(new SetVolumeTask(this, left, right));
    }

    public boolean isCorePlaying() {
        TronMediaPlayer player = tronPlayer;
        return player != null && player.isPlaying();
    }

    @NonNull
    public PlayerReporter getReporterInstance() {
        return reporter;
    }

    /** Failures inside a task go to the exception listener on the UI thread. */
    public void dispatchInternalEvent(int what, int extra) {
        runOnUiThread(() -> {
            ExtraInfoListener listener = exceptionListener;
            if (listener != null) {
                listener.onExtraInfo(what, extra, null);
            }
        });
    }

    /**
     * Session parameters: 206 hands the play protocol's options (obj_control_config) for the next
     * player.
     */
    public void setParams(int what, @NonNull ParamHolder params) {
        if (what == 206) {
            // Only a DefaultParamHolder is accepted here; any other holder throws
            // ClassCastException. The current player keeps its options, and only the next one
            // built gets these.
            controlConfig = (ConfigEntry) ((DefaultParamHolder) params).param.getObject("obj_control_config");
        }
    }

    /**
     * The session's state as parameters: 101 business ids, 102 playing, 103 the play commands'
     * state; other groups are empty.
     */
    @NonNull
    public ParamHolder getPlayerState(int what) {
        // A new holder is built each call, and unknown groups return it empty.
        DefaultParamHolder holder = new DefaultParamHolder();
        PlayerState state = sessionState;
        switch (what) {
            case 101:
                holder.param.setString("str_biz_id", businessId);
                holder.param.setString("str_sub_biz_id", subBusinessId);
                break;
            case 102:
                // Asks the core live rather than reading the cached state.
                holder.param.setBoolean("bool_is_playing", isCorePlaying());
                break;
            case 103:
                holder.param.setBoolean("bool_has_prepared", state.prepared);
                holder.param.setBoolean("bool_is_pause", state.paused);
                holder.param.setBoolean("bool_is_stop", state.stopped);
                holder.param.setBoolean("bool_has_start_command", state.startCommanded);
                holder.param.setBoolean("bool_has_error", state.errorOccurred);
                holder.param.setBoolean("bool_has_preparing", state.preparing);
                break;
            default:
                break;
        }
        return holder;
    }

    public void setPlayScenario(int scenario) {
        this.playScenario = scenario;
    }

    public void registerCapability(@NonNull String name, @NonNull BaseCapability capability) {
        capabilities.put(name, capability);
    }

    /** Flag 1 mutes the session; taking it off gives back the volume last set. */
    public void onFlagsChanged(boolean added, int flag) {
        // Only bit 1 counts. Unmuting restores the volumes held in mediaState, which this method
        // never changes.
        if ((flag & 1) != 0) {
            sessionState.muted = added;
            PlayerState.MediaState media = sessionState.mediaState;
            setVolumeInner(added ? 0F : media.leftVolume, added ? 0F : media.rightVolume);
        }
    }

    /** The playback position in ms, kept from the core while it is prepared. */
    public long getCachedPosition() {
        TronMediaPlayer player = tronPlayer;
        // The core is asked only once prepared. Otherwise the last cached value comes back, and
        // after clearSession that is the value from before.
        if (player != null && sessionState.prepared) {
            sessionState.mediaState.position = player.getCurrentPosition(false);
        }
        return sessionState.mediaState.position;
    }

    /** The media's duration in ms, kept from the core while it is prepared. */
    public long refreshDuration() {
        TronMediaPlayer player = tronPlayer;
        if (player != null && sessionState.prepared) {
            sessionState.mediaState.duration = player.getDuration();
        }
        return sessionState.mediaState.duration;
    }

    /** Hands the render view's next frame to the callback. */
    public void takeScreenshot(@NonNull BitmapCallback callback, int operation) {
        // With the new render core, renderView is ignored even when it is set.
        if (useNewRenderCore) {
            if (renderViewV2 != null) {
                renderViewV2.bindRenderTarget(callback, operation);
            }
        } else if (renderView != null) {
            renderView.renderFrame(callback, operation);
        }
    }

    /** Lets go of the render views; the next attach builds them for the new context. */
    public void releaseRenderView(int mode) {
        // The mode is only logged, and both views are always released.
        PlayerLogger.i("PlayerSession", sessionTag, "releaseRenderView mode " + mode);
        if (renderViewV2 != null) {
            renderViewV2.stopRendering();
            renderViewV2 = null;
        }
        if (renderView != null) {
            renderView.release();
            renderView = null;
        }
    }

    /** A changed render type drops the current render view. */
    public void refreshRender() {
        if (renderTypeChanged) {
            releaseRenderView(releaseMode);
            // The flag is cleared only after the release, so later calls do nothing until the
            // render type changes again.
            renderTypeChanged = false;
        }
    }

    /** A property of the player core (empty without a player). */
    @NonNull
    public ParamHolder getReportProperty(int key) {
        TronMediaPlayer player = tronPlayer;
        return player != null ? new DefaultParamHolder(player.getProperty(key)) : new DefaultParamHolder();
    }

    /** The business ids and play scenario under the session's tag. */
    @NonNull
    @Override
    public SourceInfo getSourceInfo() {
        SourceInfo info = new SourceInfo();
        // The url fields carry the business ids, and sourceType carries the play scenario.
        info.primaryUrl = businessId;
        info.backupUrl = subBusinessId;
        info.sourceType = playScenario;
        info.displayName = sessionTag;
        return info;
    }

    @Override
    public boolean isInitialized() {
        return sessionState.initialized;
    }

    @Override
    public boolean isPlaying() {
        return isCorePlaying();
    }

    @NonNull
    @Override
    public PlayerState.MediaState getMediaState() {
        return sessionState.mediaState;
    }

    @Override
    public long getBufferPercentage() {
        return sessionState.bufferPercent;
    }

    @Override
    public boolean isMute() {
        return isMuted();
    }

    @NonNull
    @Override
    public PlayerReporter getReporter() {
        return reporter;
    }

    @Override
    public void runOnMain(@NonNull Runnable action) {
        runOnUiThread(action);
    }

    @Override
    public TronMediaPlayer getTronPlayer() {
        return tronPlayer;
    }

    @Override
    public long getDuration() {
        return refreshDuration();
    }

    @Nullable
    @Override
    public String getUrl() {
        TronMediaPlayer player = tronPlayer;
        return player != null ? player.getDataSource() : null;
    }

    @Override
    public int getState() {
        return sessionState.state;
    }

    /** Lets go of the player core after the commands before it; the next prepare makes a new one. */
    @Override
    public void reset() {
        // Queued on the player thread, so commands posted earlier still run against the old core.
        post(this::releaseTronPlayerAsync);
    }

    @Override
    public void stop() {
        postStop();
    }

    @Override
    public void pause() {
        postPause();
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void destroy() {
        postRelease();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        sessionState.mediaState.videoWidth = videoWidth;
        sessionState.mediaState.videoHeight = videoHeight;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        setVolumeInner(leftVolume, rightVolume);
    }

    /** The url as the core's source; a failure goes to the exception listener. */
    @Override
    public void setSource(@Nullable String url, boolean isVendor, boolean isHigh) {
        SourceConfig config = new SourceConfig();
        config.type = 2;
        config.url = url;
        try {
            setSourceConfig(config);
        } catch (Exception e) {
            PlayerLogger.e("PlayerSession", sessionTag, e.getMessage());
            // The listener only gets what 0 and extra 0. The exception's message goes to the log
            // alone.
            dispatchInternalEvent(0, 0);
        }
    }

    /** Keeps the options and applies them to the current player, on the calling thread. */
    @Override
    public void applyOptions(@Nullable List<PlayerOption> playerOptions, @Nullable PlayerOption externalOption) {
        // These run inline on the caller's thread, and the external option goes last.
        if (playerOptions != null) {
            for (PlayerOption option : playerOptions) {
                setOption(option);
            }
        }
        if (externalOption != null) {
            setOption(externalOption);
        }
    }

    /**
     * On the calling thread: 1 events go out through the event dispatcher, 2 errors to the error
     * listener, 3 exceptions to the exception listener, 4 data to the data listener.
     */
    @Override
    public void sendMessage(int what, int arg1, int arg2, @Nullable Bundle extra, @Nullable byte[] data) {
        // Listeners run on the caller's thread, with no hop to the UI thread.
        switch (what) {
            case 1:
                eventDispatcher.dispatch(arg1, extra);
                break;
            case 2: {
                InfoListener listener = errorListener;
                if (listener != null) {
                    listener.onInfo(arg1, extra);
                }
                break;
            }
            case 3: {
                ExtraInfoListener listener = exceptionListener;
                if (listener != null) {
                    listener.onExtraInfo(arg1, arg2, extra);
                }
                break;
            }
            case 4: {
                DataListener listener = dataListener;
                if (listener != null) {
                    listener.onData(arg1, data, extra);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Hands the source to the player core on the calling thread; without a core nothing is set. */
    @Override
    public void setSourceConfig(@NonNull SourceConfig config) throws Exception {
        TronMediaPlayer player = tronPlayer;
        // Without a core the source is dropped and not kept anywhere, so a player made later does
        // not get it.
        if (player != null) {
            CoreDataSource source = new CoreDataSource();
            source.type = config.type;
            source.mediaDataSource = config.dataSource;
            source.path = config.url;
            source.fd = config.fileDescriptor;
            player.setDatasource(source);
        }
    }

    @Override
    public void setState(int state) {
        sessionState.state = state;
    }

    @Override
    public void updateState(int kind, int state) {
        // Only kind 1 changes the state; every other kind is ignored.
        if (kind == 1) {
            setState(state);
        }
    }

    @Override
    public void clearSession() {
        // The position and duration keep their cached values. Prepared stays false until something
        // sets it again.
        sessionState.setDataSource(null);
        sessionState.prepared = false;
    }

    @Override
    public void releasePlayer() {
        releaseTronPlayerAsync();
    }

    @NonNull
    @Override
    public Config getConfig() {
        Config config = new Config();
        config.tag = sessionTag;
        return config;
    }

    @Nullable
    @Override
    public String getCoreAddress() {
        TronMediaPlayer player = tronPlayer;
        return player != null ? player.getCorePlayerAddr() : null;
    }

    @Override
    public void setPreCreateCodecInfo(@Nullable String spsPps, boolean isH265, boolean isVideoSource) {
        TronMediaPlayer player = tronPlayer;
        if (player != null) {
            player.setPreCreateCodecInfo(spsPps, isH265, isVideoSource);
        }
    }

    @NonNull
    @Override
    public ParamHolder getParam(int index) {
        return getPlayerState(index);
    }

    /** getPlayerState builds a new holder each call, so it is a copy. */
    @NonNull
    @Override
    public ParamHolder getParamCopy(int index) {
        return getPlayerState(index);
    }

    /** Hands session events (results, completion, audio focus) to the event listener. */
    public final class EventDispatcher {
        public void dispatch(int what, @Nullable Bundle data) {
            // Read once into a local, so a listener cleared in between is not called on null.
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(what, data);
            }
            // Every capability gets every event after the listener. A capability registered during
            // the loop may or may not see the current event.
            for (BaseCapability capability : capabilities.values()) {
                capability.onEvent(what, data);
            }
        }
    }

    /** Audio focus changes of the session's own request, told as event -99052. */
    public static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Weak, so the listener does not keep the session alive. Once the session is gone, focus
         * changes are dropped.
         */
        public final WeakReference<PlayerSession> sessionRef;

        public AudioFocusListener(PlayerSession session) {
            this.sessionRef = new WeakReference<>(session);
        }

        public PlayerSession getSession() {
            return sessionRef.get();
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            PlayerSession session = getSession();
            if (session != null) {
                // The change is handled on the UI thread, like the session's other events.
                session.runOnUiThread(new AudioFocusTask(this, focusChange));
            }
        }
    }

    /** Audio focus changes of a request made for the session by another owner. */
    public static class ExternalAudioFocusListener extends AudioFocusListener {
        public ExternalAudioFocusListener(PlayerSession session) {
            super(session);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            PlayerSession session = getSession();
            if (session != null) {
                // Same as the parent, except the change goes to the external task.
                session.runOnUiThread(new AudioFocusExternalTask(this, focusChange));
            }
        }
    }
}

/*
 * Watches a player while the app is in the background and, once playback has gone on past a
 * timeout with the phone or player muted, stops or pauses it. Going to the background schedules
 * checkTask after MUTE_DURATION_SECONDS, and each run reschedules itself while the player counts
 * as playing. Coming to the foreground drops all pending posts. The player and the reporter are
 * held weakly, and each run reports counters to the reporter while it is still alive.
 */
package media.av.app.player.monitor;

import android.media.AudioManager;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.player.engine.InnerPlayController;
import app.player.playinfo.PlayRequest;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.lang.ref.WeakReference;

/**
 * Both timing constants are parsed from experiment config when the class loads, so a non-numeric
 * value makes class initialization fail; the defaults give a check every 60 s and a 120 s timeout.
 */
public class BackgroundPlayChecker implements ListenerService.ServiceListener {

    /**
     * 静音超时计时时长（单位秒）：默认 120s
     */
    public static final int                MUTE_TIMEOUT_SECONDS         = Integer.parseInt(ExpConfigShell.getInstance().getExpString("live.background_play_mute_timeout_second", "120"));
    /**
     * 后台播放检查间隔（单位秒）：默认 60s
     */
    public static final int MUTE_DURATION_SECONDS = Integer.parseInt(ExpConfigShell.getInstance().getExpString("live.background_play_mute_duration_second", "60"));
    /**
     * 当前日志 ID
     */
    public String logId;
    public final WeakReference<InnerPlayController>        playerRef;
    /**
     * Fetched once in the constructor; checkTask treats a zero music stream volume as the phone
     * being muted.
     */
    public AudioManager                                    audioManager;
    /**
     * 数据上报引用
     */
    public final WeakReference<PlayerReporter> playerListenerRef;
    /**
     * 线程调度句柄
     */
    @Nullable
    public       ThreadHandler                             handler;
    /**
     * 累计后台播放时长（单位秒）
     */
    public       long                                      backgroundPlayedMillis;
    /**
     * 后台静音超时检查时长（单位秒）
     */
    public int muteTimeoutMillis;
    /**
     * AB 实验，是否启用内核暂停状态
     */
    public final boolean           coreCorePauseEnabled;

    /**
     * 构造函数
     */
    public BackgroundPlayChecker(InnerPlayController player, PlayerReporter playerListener) {
        this.logId            = "" + this.hashCode();
        this.backgroundPlayedMillis         = 0;
        // Both the counter and this timeout hold seconds: each playing check adds
        // MUTE_DURATION_SECONDS to the counter, and the counter is compared against this value.
        this.muteTimeoutMillis       = MUTE_TIMEOUT_SECONDS;
        this.playerRef         = new WeakReference<>(player);
        // Built on Looper.myLooper(), so delayed checks run on the looper of the thread that
        // constructs the checker.
        this.handler           = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, Looper.myLooper()).build();
        this.playerListenerRef = new WeakReference<>(playerListener);
        this.coreCorePauseEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_use_coreplayer_pause_status_0659", false);
        PlayerLogger.i("BackgroundPlayChecker", this.logId, "init called");

        // add app life cycle listener
        ListenerShell listenerShell = ListenerShell.getInstance();
        listenerShell.ensureService();
        // If the service is still null after ensureService, the checker gets no lifecycle
        // callbacks, and only the state applied below takes effect.
        if (null != listenerShell.service) {
            listenerShell.service.addListener(this);
        }

        this.audioManager = (AudioManager) SensitiveApi.getSystemService(AppShell.getInstance().getContext(), "audio");

        // Applies the current state at construction; isEnabled() returning true is taken as being
        // in the background, the same reading checkTask uses.
        if (ListenerShell.getInstance().isEnabled()) {
            this.onAppGoToBackground();
        } else {
            this.onAppGoToForeground();
        }
    }

    @Override
    public void onAppGoToForeground() {
        PlayerLogger.i("BackgroundPlayChecker", this.logId, "onAppGoToForeground");
        if (handler != null) {
            // Removes every pending post on this handler, checkTask included, so no check runs in
            // the foreground.
            handler.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAppGoToBackground() {
        PlayerLogger.i("BackgroundPlayChecker", this.logId, "onAppGoToBackground");
        if (this.handler != null) {
            long checkTaskDelayMillis = MUTE_DURATION_SECONDS * 1000L;
            this.handler.handler.postDelayed(checkTask, checkTaskDelayMillis);
        }
        // Each background period counts from zero.
        this.backgroundPlayedMillis = 0;
    }

    /**
     * 检查要执行的任务
     * 每隔 MUTE_DURATION_SECONDS 秒执行一次
     */
    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {

            if (null == playerRef) {
                return;
            }

            InnerPlayController player = playerRef.get();
            // 1、检查播放器是否已释放
            if (null == player) {
                // A released player ends the cycle: the task returns without reposting.
                PlayerLogger.e("BackgroundPlayChecker", logId, "weakRef released");
                return;
            }

            // 2、检查
            // 当开启 AB 内核暂停状态后，不在后台时不再执行相对应的策略
            if (coreCorePauseEnabled && !ListenerShell.getInstance().isEnabled()) {
                // With the flag on and the app in the foreground, the counter resets and nothing
                // reposts, so the checks stop here.
                PlayerLogger.i("BackgroundPlayChecker", logId, "onCheckBackgroundPlay rejected due to not in background");
                PlayerReporter listener = playerListenerRef.get();
                if (null != listener) {
                    listener.putFloat("bg_playing_check_rejected", 1.0f);
                }
                backgroundPlayedMillis = 0;
                return;
            }

            boolean isPlaying = player.isPlaying();
            boolean isCorePaused = ((DefaultParamHolder)player.getProperty(1089)).param.getBoolean("bool_is_core_paused");
            PlayerLogger.i("BackgroundPlayChecker", logId, "onCheckBackgroundPlay: " + player + " isPlaying: " + isPlaying + ", isCorePaused" + isCorePaused);
            if (coreCorePauseEnabled) {
                // With the flag on, a player that is not core-paused counts as playing: isPlaying
                // false and isCorePaused false give true.
                isPlaying = isPlaying || !isCorePaused;
            }

            // When the player does not count as playing, the task is not reposted, and checks stop
            // until the next move to the background.
            if (isPlaying) {
                // With the defaults the counter reads 60 after the first check and 120 after the
                // second, which meets the timeout.
                backgroundPlayedMillis += MUTE_DURATION_SECONDS;
                PlayerLogger.i("BackgroundPlayChecker", logId, "check pause or stop, playDuration " + backgroundPlayedMillis);
                Object sceneType = ((DefaultParamHolder)player.getProperty(1017)).param.getObject("obj_get_play_model");
                boolean isPlayerMuted = player.playerSession.hasFlag(1);
                boolean isPhoneMuted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                // Needs property 1017 to yield a PlayRequest; once the counter reaches the
                // timeout, every later check enters here until the counter is reset.
                if (sceneType instanceof PlayRequest && backgroundPlayedMillis >= muteTimeoutMillis) {
                    PlayerReporter listener = playerListenerRef.get();
                    if (null != listener) {
                        listener.putFloat("bg_playing_timeout", 1.0f);
                    }
                    PlayRequest config = (PlayRequest) sceneType;
                    // Without any mute, playback goes on and is_mute 0 is reported on each check.
                    if (isPhoneMuted || isPlayerMuted) {        // 已静音则停止或暂停播放
                        PlayerLogger.i("BackgroundPlayChecker", logId, "player is muted: isPhoneMuted = " + isPhoneMuted + ", isPlayerMuted = " + isPlayerMuted);
                        PlayerReporter reporter = playerListenerRef.get();
                        if (null != reporter) {
                            reporter.putFloat("is_mute", 1.0f);
                        }
                        // sceneType 0 and 2 stop the player, and any other value pauses it; both
                        // calls pass the argument 5.
                        if (config.sceneType == 0 || config.sceneType == 2) {     // 场景类型 0 或 2 执行停止
                            PlayerLogger.i("BackgroundPlayChecker", logId, "stop player");
                            player.doStop(5);
                        } else {
                            PlayerLogger.i("BackgroundPlayChecker", logId, "pause player");
                            player.doPause(5);
                        }
                        // Clears pending posts, yet the repost below still runs while handler is
                        // set, so one more check follows an interval later.
                        backgroundPlayedMillis = 0;
                        if (handler != null) {
                            handler.handler.removeCallbacksAndMessages(null);
                        }
                    } else {
                        PlayerReporter reporter = playerListenerRef.get();
                        if (null != reporter) {
                            reporter.putFloat("is_mute", 0.0f);
                        }
                    }
                }
                if (handler != null) {
                    long checkTaskDelayMillis = MUTE_DURATION_SECONDS * 1000L;
                    handler.handler.postDelayed(this, checkTaskDelayMillis);
                }
            }

        }
    };

}

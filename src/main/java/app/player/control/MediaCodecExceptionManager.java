/*
 * Tracks MediaCodec exceptions alongside elapsed time and retry counts. When the refactor flag is
 * on, the constructor registers an event listener on the player. Event 1002 marks video as
 * rendered. Event 1022, if nothing has rendered yet, schedules renderCheckTask after
 * firstRenderCheckDelay. That task reports extra info -55001 through the player's exception
 * listener only if video is still unrendered and exceptionHappened is set. release resets the
 * state, removes the listener and cancels the pending check.
 */
package app.player.control;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.player.engine.InnerPlayController;
import app.player.listener.NoopEventDispatcher;
import app.player.listener.PlayerEventListener;
import app.shell.ExpConfigShell;
import app.shell.NumberShell;

public class MediaCodecExceptionManager implements PlayerEventSink, Stopwatch {
    /**
     * Read once when the class loads and shared by all instances.
     */
    public static final boolean hevcRetryEnabled = InnerPlayerGreyUtil.isAB("ab_hevc_exc_retry_opt_0621", false);
    /**
     * Built from this instance's hash code, so log lines from different managers can be told
     * apart.
     */
    public String logTag;
    public long elapsedTime;//累计的时间
    public long startTime;//开始计数的时间
    public int retryCount;//所分配的重试次数
    public InnerPlayController player;
    /**
     * Both limits are read from config when the object is built, with a default of 3 given to the
     * lookup and to the parse.
     */
    public final int maxRetryCount;
    public final int maxDecodeCount;
    public int decodeCount;
    public long lastPosition; // position at the last decode error, resumed from by the degraded prepare
    public long firstRenderTime = 0L;
    public int firstRenderCheckDelay;
    public boolean videoRendered = false; // 是否已渲染
    public boolean exceptionHappened = false; //是否发生MediaCodec异常
    /**
     * Read once per instance, and checked in both the constructor and release, so listener
     * registration and removal stay paired.
     */
    public boolean refactorEnabled;
    public boolean drainFailedOptEnabled;
    public boolean reportFailedEnabled;

    public MediaCodecExceptionManager(InnerPlayController player) {
        logTag = hashCode() + "";
        maxRetryCount = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.hevc_exception_max_retry_count", "3"), 3);
        maxDecodeCount = NumberShell.getInstance().parseInt((ExpConfigShell.getInstance().getExpString("live.hevc_exception_max_mediacodec_decode_count", "3")), 3);
        // The delay, 3000 by default, is passed as the delay of the postDelayed call when event
        // 1022 arrives.
        firstRenderCheckDelay = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.hevc_first_render_check_delay", "3000"), 3000);
        refactorEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_mediacodec_excep_refactor_0626", false);
        drainFailedOptEnabled = InnerPlayerGreyUtil.isABWithMemCache("drain_output_buffer_failed_opt_enable_0635", false);
        reportFailedEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_report_mediacodec_failed_0649", false);
        PlayerLogger.i("MediaCodecExceptionManager", logTag, "init called");
        this.player = player;
        if (refactorEnabled) {
            // Field initializers run before the constructor body, so playerEventListener is
            // already non-null here.
            player.addPlayListener(playerEventListener);
        }
    }

    @Override
    public void pause() {
        if (startTime != 0) {
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0L;
        }
    }

    /**
     * Clears the render and exception flags with the counters, so a check that runs after a reset
     * reports nothing.
     */
    @Override
    public void reset() {
        elapsedTime = 0L;
        startTime = 0L;
        retryCount = 0;
        decodeCount = 0;
        firstRenderTime = 0L;
        videoRendered = false;
        exceptionHappened = false;
    }

    @Override
    public void release() {
        reset();
        if (refactorEnabled) {
            player.removePlayListener(playerEventListener);
            // Cancels a check that is still pending so it cannot report after release; this works
            // because renderCheckTask is the same field instance that was posted.
            ThreadPoolDelegate.InstanceHolder.INSTANCE.handler.removeCallbacks(renderCheckTask);
        }
    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    public Runnable renderCheckTask = new Runnable() {
        @Override
        public void run() {
            // Both conditions are needed: a render that already happened, or no exception,
            // suppresses the report.
            if (!videoRendered && exceptionHappened) {
                PlayerLogger.i("MediaCodecExceptionManager", "", "video not rendered and mediacodec exception happened");
                player.exceptionEventListener.onExtraInfo(-55001, 0, null);
            }
        }
    };

    public PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onEvent(int i, @Nullable Bundle bundle) {
            switch (i) {
                case 1002: {
                    videoRendered = true;
                    break;
                }
                case 1022: {
                    //尚未渲染，延迟后再检查一次
                    if (!videoRendered) {
                        ThreadPoolDelegate.InstanceHolder.INSTANCE.postDelayed(ThreadBiz.AVSDK, "MediaCodecExceptionManager#onInternalHandlePlayerEvent", renderCheckTask, firstRenderCheckDelay);
                    }
                    break;
                }
            }
        }

        @Override
        public void onNotify(int i, Bundle bundle) {
            NoopEventDispatcher.dispatchEvent(this, i, bundle);
        }

        @Override
        public void onEventWithData(int i, byte[] bytes, Bundle bundle) {
            NoopEventDispatcher.dispatchEventWithData(this, i, bytes, bundle);
        }
    };
}

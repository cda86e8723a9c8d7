/*
 * Finishes the prepared step. It logs and reports the video size, duration and codec flag, records
 * timing and sends event -99018 with width, height and duration. It then resumes or pauses from
 * flags set earlier under param key 103.
 */
package app.player.module;

import android.os.Bundle;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.state.PlayerState.MediaState;
import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.event.BundlePool;
import player.report.PlayerReporter;

public final class OnPreparedTask implements Runnable {
    public final OnPreparedModule moduleHost;
    public final PlayerHost player;
    public final PlayerReporter reporter;
    public final boolean wasPlaying;

    @Override
    public final void run() {
        OnPreparedModule moduleHost = this.moduleHost;
        PlayerHost player = this.player;
        PlayerReporter reporter = this.reporter;
        boolean wasPlaying = this.wasPlaying;
        MediaState state = player.getMediaState();
        long duration = player.getDuration();
        PlayerLogger.d("OnPreparedModule", moduleHost.logTag, "onPrepared h: " + state.videoHeight + " w:" + state.videoWidth + " duration: " + duration);

        reporter.putFloat("video_height", state.videoHeight);
        reporter.putFloat("video_width", state.videoWidth);
        // Divided by 1000, so a duration of 12500 is reported as 12.5.
        reporter.putFloat("video_duration", (float) duration / 1000);
        boolean isHevc = ((DefaultParamHolder) player.getParam(1001)).param.getBoolean("bool_is_h265");
        // Stored through putFloat as 1 or 0.
        reporter.putFloat("is_hevc", isHevc ? 1 : 0);

        reporter.recordElapsed("main_thread_prepare_duration");
        reporter.reportEvent(1);
        // The two start markers are set only when the task was built with wasPlaying.
        if (wasPlaying) {
            reporter.setStallStart("old_playing_duration");
            reporter.setStallStart("main_thread_start_duration");
        }

        Bundle outBundle = BundlePool.obtain();
        outBundle.putInt("int_arg1", state.videoWidth);
        outBundle.putInt("int_arg2", state.videoHeight);
        // Stored with putLong, so readers must fetch int_arg3 as a long.
        outBundle.putLong("int_arg3", duration);
        moduleHost.postEvent(-99018, outBundle);

        boolean hasPrepared = ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_has_start_command");
        boolean isPause = ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_is_pause");

        // A start command without a pause resumes, a pause wins whatever the start command, and
        // with neither set the player is left alone.
        if (hasPrepared && !isPause) {
            player.resume();
        } else if (isPause) {
            player.pause();
        }
    }

    public OnPreparedTask(OnPreparedModule moduleHost, PlayerHost player, PlayerReporter reporter, boolean wasPlaying) {
        this.moduleHost = moduleHost;
        this.player = player;
        this.reporter = reporter;
        this.wasPlaying = wasPlaying;
    }
}

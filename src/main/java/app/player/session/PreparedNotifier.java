/*
 * Handles a session becoming prepared. It reads the video size and duration, logs them and
 * dispatches them as event -99018. It then starts or pauses the session according to the
 * start-command and pause flags in state group 103.
 */
package app.player.session;

import android.os.Bundle;

import player.event.BundlePool;
import app.player.info.VideoInfo;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import media.player.param.DefaultParamHolder;

public final class PreparedNotifier implements Runnable {
    public final PlayerSession player;

    public PreparedNotifier(PlayerSession player) {
        this.player = player;
    }

    @Override
    public final void run() {
        VideoInfo.VideoSize videoSize = player.getPlayerCore().videoSizeTracker.getVideoSize();
        long duration = player.getDuration();
        PlayerLogger.d("PlayerSession", player.sessionTag,
                "onPrepared h: " + videoSize.height + " w:" + videoSize.width + " duration: " + duration);
        // Width and height go under int_arg1 and int_arg2, and the duration goes in as a long
        // under int_arg3.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", videoSize.width);
        bundle.putInt("int_arg2", videoSize.height);
        bundle.putLong("int_arg3", duration);
        player.eventDispatcher.dispatch(-99018, bundle);
        boolean hasStartCommand = ((DefaultParamHolder) player.getPlayerState(103)).param.getBoolean("bool_has_start_command");
        boolean isPaused = ((DefaultParamHolder) player.getPlayerState(103)).param.getBoolean("bool_is_pause");
        // Pause takes priority: a start command is acted on only when not paused, and a paused
        // session is paused again. With neither flag set, nothing further happens.
        if (hasStartCommand && !isPaused) {
            player.doStart();
        } else if (isPaused) {
            player.doPause();
        }
    }
}

/*
 * Handles event -99086, which NativeMessageHandler sends when the native player reports it is
 * prepared. It moves the player to state (1, 20000) and reads "bool_is_started" from param holder
 * 103. If that flag is set, it posts a resume, then passes the same flag to an OnPreparedTask run
 * through the host's runOnMain. Nothing happens unless both a session and a reporter exist.
 */
package app.player.module;

import android.os.Bundle;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.capability.BaseCapability;
import player.report.PlayerReporter;

/**
 * <p>
 * On prepared.
 */
public class OnPreparedModule extends BaseCapability {
    public OnPreparedModule(PlayerHost player) {
        super(player);
    }

    @Override
    public void onEvent(int event, Bundle params) {
        switch (event) {
            case -99086: {
                final PlayerHost player = getSession();
                if (player == null) {
                    return;
                }
                PlayerReporter reporter = getReporter();
                if (reporter == null) {
                    return;
                }

                player.updateState(1, 20000);

                // Param 103 must be a DefaultParamHolder, or the cast throws ClassCastException.
                final DefaultParamHolder paramHolder = (DefaultParamHolder) player.getParam(103);
                boolean isStarted = paramHolder.param.getBoolean("bool_is_started");
                PlayerLogger.i("OnPreparedModule", logTag, "needStart: " + isStarted);
                if (isStarted) {
                    // The resume goes through post while OnPreparedTask goes through runOnMain, so
                    // the two are scheduled separately.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            player.resume();
                        }
                    };
                    PlayerHost host = getSession();
                    if (host != null) {
                        host.post(runnable);
                    }
                }

                OnPreparedTask task = new OnPreparedTask(this, player, reporter, isStarted);
                PlayerHost host = getSession();
                if (host != null) {
                    host.runOnMain(task);
                }
            }
            break;
            default:
                break;
        }
    }
}

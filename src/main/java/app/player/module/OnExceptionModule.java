/*
 * Handles event -99088, which NativeMessageHandler sends for native exception messages with the
 * two codes under "int_arg1" and "int_arg2". It logs both codes and hands an ExceptionHandlingTask
 * to the host's runOnMain. Null params and every other event are ignored.
 */
package app.player.module;

import android.os.Bundle;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.session.PlayerHost;
import app.util.StringHelper;

public class OnExceptionModule extends PlayerModule {

    public OnExceptionModule(PlayerHost player) {
        super(player);
    }

    @Override
    public void onEvent(int event, Bundle params) {
        if (params == null) {
            return;
        }
        switch (event) {
            case -99088: {
                final int what = params.getInt("int_arg1");
                final int extra = params.getInt("int_arg2");
                PlayerLogger.w("OnExceptionModule", tag, StringHelper.concatMixed("onException what ", what, " extra ", extra));
                final PlayerHost player = getPlayer();
                if (player == null) {
                    return;
                }
                ExceptionHandlingTask handler = new ExceptionHandlingTask(this, player, what, extra);
                // The player is looked up again before scheduling; if it is null by then, the task
                // is dropped without running.
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.runOnMain(handler);
                }
                break;
            }
        }
    }
}

/*
 * Handles one player exception on the thread that runs it. Events -55001 and -55002 may be counted
 * in the shared HevcExceptionCounter, and every event is then forwarded to the host player as
 * message type 3 with its extra value.
 */
package app.player.module;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.hevc.HevcExceptionCounter;

public final class ExceptionHandlingTask implements Runnable {
    public final OnExceptionModule moduleHost;
    public final PlayerHost player;
    public final int event;
    public final int extra;

    @Override
    public final void run() {
        OnExceptionModule moduleHost = this.moduleHost;
        PlayerHost player = this.player;
        int event = this.event;
        int extra = this.extra;
        boolean mIsSwitch = ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_is_stop");
        // Both flags come from the param holder under key 103, and either one set makes
        // isUnknownState true.
        boolean isUnknownState = mIsSwitch || ((DefaultParamHolder) player.getParam(103)).param.getBoolean("bool_has_releasing");
        // Counting is skipped only when the exception option is on and the state is unknown; for
        // example, option on with bool_is_stop set skips it, and option off always counts.
        if (!InnerPlayerGreyUtil.enableExceptionOpt() || !isUnknownState) {
            switch (event) {
                case -55002:
                case -55001:
                    HevcExceptionCounter.getInstance().recordException();
                    break;
                default:
                    break;
            }
        }

        // The host is read again from the module's weak reference, so once the player is collected
        // the message is dropped even though the count was already recorded.
        PlayerHost host = moduleHost.getPlayer();
        if (host != null) {
            host.sendMessage(3, event, extra, null, null);
        }
    }

    public ExceptionHandlingTask(OnExceptionModule moduleHost, PlayerHost player, int event, int extra) {
        this.moduleHost = moduleHost;
        this.player = player;
        this.event = event;
        this.extra = extra;
    }
}

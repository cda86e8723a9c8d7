/*
 * Posted to the UI thread by StopPlayerTask; puts the stop code in a bundle under int_stop_ret and
 * dispatches it as event -99082 through the session's event dispatcher.
 */
package app.player.session;

import android.os.Bundle;

import java.util.Objects;

public final class StopResultTask implements Runnable {
    public final PlayerSession session;
    public final int result;

    public StopResultTask(PlayerSession session, int ret) {
        this.session = session;
        this.result = ret;
    }

    @Override
    public final void run() {
        PlayerSession session = this.session;
        int ret = this.result;
        Objects.requireNonNull(session);
        Bundle bundle = new Bundle();
        bundle.putInt("int_stop_ret", ret);
        session.eventDispatcher.dispatch(-99082, bundle);
    }
}

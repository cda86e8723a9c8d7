/*
 * Dispatches a pause result code as event -99081 through the session's event dispatcher, carried
 * in a new Bundle under int_pause_ret.
 */
package app.player.session;

import android.os.Bundle;

public final class PauseResultNotifier implements Runnable {
    public final PlayerSession session;
    public final int result;

    public PauseResultNotifier(PlayerSession session, int result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("int_pause_ret", result);
        session.eventDispatcher.dispatch(-99081, bundle);
    }
}

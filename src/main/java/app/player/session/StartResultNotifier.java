/*
 * Dispatches a start result code as event -99080 through the session's event dispatcher, in a new
 * Bundle under int_start_ret.
 */
package app.player.session;

import android.os.Bundle;

public final class StartResultNotifier implements Runnable {
    public final PlayerSession session;
    public final int result;

    public StartResultNotifier(PlayerSession session, int result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("int_start_ret", result);
        session.eventDispatcher.dispatch(-99080, bundle);
    }
}

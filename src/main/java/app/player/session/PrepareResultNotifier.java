/*
 * Dispatches a prepare result code as event -99079 through the session's event dispatcher, in a
 * new Bundle under int_prepare_ret.
 */
package app.player.session;

import android.os.Bundle;

public final class PrepareResultNotifier implements Runnable {

  public final PlayerSession session;
  public final int result;

  public PrepareResultNotifier(PlayerSession session, int result) {
    this.session = session;
    this.result = result;
  }

  @Override
  public final void run() {
    Bundle bundle = new Bundle();
    bundle.putInt("int_prepare_ret", result);
    session.eventDispatcher.dispatch(-99079, bundle);
  }
}

/*
 * Reinitialises the session's core player from its controlConfig, then refreshes the display.
 */
package app.player.session;

public final class ReloadTask implements Runnable {
    public final PlayerSession session;

    public ReloadTask(PlayerSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.initTronPlayer(session.controlConfig);
        session.refreshDisplay();
    }
}
